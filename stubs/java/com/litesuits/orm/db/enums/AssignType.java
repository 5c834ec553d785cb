// Stand-in for LiteOrm (com.litesuits.orm), which no Maven repository serves: only what this app calls.
package com.litesuits.orm.db.enums;

/**
 * Who gives a primary key its value.
 */
public enum AssignType {
    /**
     * The caller sets the key before saving.
     */
    BY_MYSELF,
    /**
     * The database numbers new rows (an integer key that is 0 on a new object) and the number is
     * written back into the object.
     */
    AUTO_INCREMENT
}
