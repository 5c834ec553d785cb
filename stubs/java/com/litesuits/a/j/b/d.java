// Stand-in for LiteHttp's parameter-name annotation (obfuscated com.litesuits.a.j.b.d), which is
// not served by any package registry. It names the request parameter that a field of a parameter
// model (com.litesuits.a.j.b.e) is sent as, for example @d("boxId").
package com.litesuits.a.j.b;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface d {
    String value();
}
