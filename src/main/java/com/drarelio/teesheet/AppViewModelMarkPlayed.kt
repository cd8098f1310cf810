/*
 * Asks the Api to mark booking id played and returns the updated detail.
 */
package com.drarelio.teesheet

import com.drarelio.teesheet.data.Api
import com.drarelio.teesheet.data.BookingDetail

suspend fun AppViewModel.markPlayed(api: Api, id: Long): BookingDetail = api.markPlayed(id)
