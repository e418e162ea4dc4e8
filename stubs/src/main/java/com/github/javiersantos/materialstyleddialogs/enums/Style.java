// Stand-in for MaterialStyledDialogs' Style (the library is not served by any registry).
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Style {
    HEADER_WITH_ICON
}
