package com.drarelio.teesheet

import com.drarelio.teesheet.data.Api
import com.drarelio.teesheet.data.BookingDetail

/** Mark a booking's deposit received or not. */
suspend fun Api.markDepositAction(id: Long, received: Boolean): BookingDetail =
    markDeposit(id, received)
