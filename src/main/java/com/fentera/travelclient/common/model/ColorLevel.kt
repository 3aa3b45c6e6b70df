/*
 * Five colour levels with lowercase constant names, so name() yields values such as "orange".
 */
package com.fentera.travelclient.common.model

enum class ColorLevel {
    orange,
    yellow,
    green,
    pink,
    red;
}
