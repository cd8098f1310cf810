/*
 * Declares an enum with three constants: WEEKEND, HOLIDAY and NONE.
 */
package com.drarelio.teesheet.data

enum class RateLineKind { WEEKEND, HOLIDAY, NONE }
