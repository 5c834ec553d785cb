/*
 * Empty abstract base that makes every subclass Serializable.
 */
package com.ym.jitv.Model;

import java.io.Serializable;

public abstract class BaseModel  implements Serializable{
}
