/*
 * The tabs the desk screen can show; SHEET is the starting tab.
 */
package com.drarelio.teesheet

enum class DeskTab { SHEET, REQUESTS, SETTINGS }
