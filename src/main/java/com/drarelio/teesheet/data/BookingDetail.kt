package com.drarelio.teesheet.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Full booking: header + quote lines + party + resources. */
@Serializable
data class BookingDetail(
    val id: Long = 0,
    val code: String = "",              // human-readable booking label
    val state: String = "",
    val date: String = "",
    val time: String = "",
    val tee: Int = 1,                   // tee-sheet tee number
    @SerialName("round_type") val roundType: String = "",
    @SerialName("round_type_label_en") val roundTypeLabelEn: String? = null,
    @SerialName("window_from") val windowFrom: String? = null,
    @SerialName("window_to") val windowTo: String? = null,
    val total: Long = 0,
    val currency: String = "THB",
    val lines: List<QuoteLine> = emptyList(),
    val channel: String = "",
    @SerialName("slot_id") val slotId: Long? = null,
    @SerialName("contact_name") val contactName: String? = null,
    @SerialName("contact_phone") val contactPhone: String? = null,
    @SerialName("contact_email") val contactEmail: String? = null,
    val players: Int = 0,
    val party: List<PartyMember> = emptyList(),
    val resources: List<BookingResource> = emptyList(),
    val notes: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("deposit_minor") val depositMinor: Long? = null,
    @SerialName("deposit_paid_at") val depositPaidAt: String? = null,
    @SerialName("line_linked") val lineLinked: Boolean = false,
    @SerialName("can_move") val canMove: Boolean = false,
    @SerialName("can_cancel") val canCancel: Boolean = false,
    @SerialName("can_settle") val canSettle: Boolean = false,
    @SerialName("can_undo") val canUndo: Boolean = false,
    val chip: String = "open",          // status chip shown for the booking
    @SerialName("deposit_due") val depositDue: Long = 0,
    @SerialName("deposit_paid") val depositPaid: Boolean = false,
    @SerialName("deposit_overdue") val depositOverdue: Boolean = false,
)
