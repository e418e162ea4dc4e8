// Stand-in for the ObjectBox 1.x @Internal API hint (the library is not served by any registry).
package io.objectbox.annotation.apihint;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Internal {
}
