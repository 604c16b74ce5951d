// Stub: a small working replacement for the maker's annotation library, which no registry serves.
package com.e1c.annotations;

import java.lang.annotation.Documented;

/**
 * Marks a value that is never null. Documentation only.
 */
@Documented
public @interface Nonnull {
}
