package com.drarelio.teesheet

import com.drarelio.teesheet.data.Api
import com.drarelio.teesheet.data.BookingDetail

/** Flag a booking as a no-show. */
suspend fun Api.markNoShowAction(id: Long): BookingDetail = markNoShow(id)
