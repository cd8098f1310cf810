/*
 * Holds booked and total seat counts alongside held and blocked counts.
 */
package com.drarelio.teesheet.data

data class DayStats(val seatsBooked: Int, val seatsTotal: Int, val held: Int, val blocked: Int)
