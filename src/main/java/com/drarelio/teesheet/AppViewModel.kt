package com.drarelio.teesheet

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.drarelio.teesheet.data.APP_API_REV
import com.drarelio.teesheet.data.Api
import com.drarelio.teesheet.data.ApiException
import com.drarelio.teesheet.data.BookingDetail
import com.drarelio.teesheet.data.BookingSummary
import com.drarelio.teesheet.data.Cell
import com.drarelio.teesheet.data.Club
import com.drarelio.teesheet.data.ClubRefetch
import com.drarelio.teesheet.data.DeskBuild
import com.drarelio.teesheet.data.DeskLink
import com.drarelio.teesheet.data.InboxBody
import com.drarelio.teesheet.data.LeaseInfo
import com.drarelio.teesheet.data.NewPlayer
import com.drarelio.teesheet.data.PencilEntry
import com.drarelio.teesheet.data.Store
import com.drarelio.teesheet.data.clubRefetch
import com.drarelio.teesheet.data.createBookingBody
import com.drarelio.teesheet.data.fetchDeskBuild
import com.drarelio.teesheet.data.isNewerBuild
import com.drarelio.teesheet.data.normaliseServer
import com.drarelio.teesheet.data.seatsTaken
import com.drarelio.teesheet.data.shouldCheckDesk
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The whole tablet app's state in one ViewModel: a [Screen] StateFlow for
 * navigation, the day's sheet, the booking panel, the create form, the
 * request list and the pencil journal.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {

    val store = Store(application)
    /**
     * This must stay declared above _screen: startScreen() assigns it while _screen is built, and
     * a null initializer placed after that would wipe the assignment.
     */
    internal var api: Api? = null

    // ── Navigation ──────────────────────────────────────────────────────
    internal val _screen = MutableStateFlow(startScreen())
    val screen: StateFlow<Screen> = _screen

    // ── Deep-link intent ───────────────────────────────────────────────
    /** A followed link address, held for the Connect screen to read. */
    private val _linkAddress = MutableStateFlow<DeskLink?>(null)
    val linkAddress: StateFlow<DeskLink?> = _linkAddress

    /** Follows a link only when the device is not already on the sheet or the
     *  update screen: the server is forgotten, the address is kept and the
     *  app goes back to Connect. */
    fun followLink(link: DeskLink) {
        val current = _screen.value
        // Returning here leaves the server, screen and held address untouched.
        if (current is Screen.Day || current is Screen.UpdateNeeded) return
        // Dropped so nothing can reach the old server before Connect binds a new one.
        api = null
        _linkAddress.value = link
        _screen.value = Screen.Connect
    }

    /** Forgets the held link address. */
    fun clearLink() { _linkAddress.value = null }

    fun connect(addressRaw: String, suggestedUser: String = "", onBadAddress: () -> Unit) {
        // An address that will not normalise calls onBadAddress at once and leaves busy and the
        // form error as they were.
        val base = normaliseServer(addressRaw) ?: return onBadAddress()
        _busy.value = true
        _formError.value = null
        connect(base, suggestedUser, onBadAddress)
    }

    // ── Desk-build drift ──────────────────────────────────────────────────
    internal val _deskUpdate = MutableStateFlow<DeskBuild?>(null)
    /** A newer desk build than the one running, or null. */
    val deskUpdate: StateFlow<DeskBuild?> = _deskUpdate

    /** On the Connect screen, shows an already known newer build at once, and
     *  asks for the published build only when [shouldCheckDesk] says the last
     *  check is old enough. */
    fun checkDeskBuild() {
        if (_screen.value != Screen.Connect) return
        // The threshold 7 here and the 7 passed to isNewerBuild below must stay equal, or a stored
        // build and a fetched one would be judged differently.
        if (_deskUpdate.value == null && store.deskPublishedCode > 7)
            _deskUpdate.value = DeskBuild(store.deskPublishedName, store.deskPublishedCode)
        val now = System.currentTimeMillis()
        if (!shouldCheckDesk(store.deskCheckedAtMs, now)) return
        // Stamped before the fetch, so a failed or slow fetch still counts as a check, and calls
        // made meanwhile do not start a second fetch.
        store.deskCheckedAtMs = now
        viewModelScope.launch {
            val published = fetchDeskBuild() ?: return@launch
            store.deskPublishedCode = published.versionCode
            store.deskPublishedName = published.versionName
            // A published build that is not newer clears any build shown earlier.
            _deskUpdate.value =
                published.takeIf { isNewerBuild(it, 7) }
        }
    }

    fun signIn(username: String, password: String, deviceName: String, thai: Boolean, onFailed: (String?) -> Unit) {
        val a = api ?: return
        _busy.value = true
        viewModelScope.launch { signInFlow(a, username, password, deviceName, onFailed, thai) }
    }

    fun signOut() {
        val a = api
        // Launched even when no api is bound; the job gets the null as is.
        viewModelScope.launch { signOutFlow(a) }
    }

    /** Forgets the server and everything stored for the club, and goes back
     *  to Connect so the tablet can be bound to another club. */
    fun switchClub() {
        api = null
        // Clears everything kept in the store.
        store.forgetEverything()
        _day.value = DayState()
        _screen.value = Screen.Connect
    }

    // ── The day's sheet ─────────────────────────────────────────────────
    internal val _day = MutableStateFlow(DayState())
    val day: StateFlow<DayState> = _day

    val club: Club? get() = store.club
    /**
     * A null or any other role gives false.
     */
    val mayCorrect: Boolean get() = store.staffRole in setOf("owner", "manager")

    /** Counter mode, remembered in the store. */
    private val _counterMode = MutableStateFlow(store.counterMode)
    val counterMode: StateFlow<Boolean> = _counterMode

    fun setCounterMode(on: Boolean) {
        store.counterMode = on
        _counterMode.value = on
    }

    /** Paints the cached sheet for the date on screen, if there is one,
     *  before any fresh sheet arrives. */
    internal fun loadCache() {
        val cached = store.cachedSheet(_day.value.date) ?: return
        // The cache's own fetch time comes along, so the sheet's age reflects when it was fetched.
        _day.value = _day.value.copy(sheet = cached.body, fetchedAtMs = cached.fetchedAtMs)
    }

    private fun startScreen(): Screen {
        val base = store.server ?: return Screen.Connect
        val url = normaliseServer(base) ?: return Screen.Connect
        api = Api(url, store.token)
        // The Api is built even without a token, because signIn() needs it to exist on the SignIn
        // screen.
        if (store.token == null) return Screen.SignIn(store.club?.name ?: base)
        // A club on a newer API revision than this build supports gets the
        // update screen instead of the sheet.
        if ((store.club?.apiRev ?: 0) > APP_API_REV) return Screen.UpdateNeeded
        // A club with no stored apiRev counts as 0 and opens the sheet.
        return Screen.Day
    }

    /** The device model, cut to 60 characters, as the default device name. */
    fun defaultDeviceName(): String =
        (Build.MODEL ?: "Android tablet").take(60)

    /** The pencil journal, kept in the store. */
    internal val _pencil = MutableStateFlow(store.journal)
    val pencil: StateFlow<List<PencilEntry>> = _pencil

    internal val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy
    internal val _formError = MutableStateFlow<String?>(null)
    val formError: StateFlow<String?> = _formError

    /** Re-fetches the club when [clubRefetch] says it is due, and reloads the
     *  sheet when the club's date has changed. */
    fun noteResumed(foreground: Boolean) {
        // The due check runs before the api check, so nothing is fetched while unbound.
        if (clubRefetch(store.club?.today, dayNowInClubZone(), foreground) == ClubRefetch.NOT_DUE) return
        val a = api ?: return
        viewModelScope.launch {
            // A failed fetch is dropped silently; the stored club stays as it was.
            val fresh = runCatching { a.club() }.getOrNull() ?: return@launch
            // Read before the overwrite, so the comparison sees the old date.
            val before = store.club?.today
            store.club = fresh
            // The club's date has moved: reload the sheet.
            if (fresh.today.isNotBlank() && fresh.today != before) refresh()
        }
    }

    /** Today's date in the club's timezone, or the device's when that is unknown. */
    private fun dayNowInClubZone(): String {
        // A blank or unknown zone id makes ZoneId.of throw, which falls back to the device zone.
        val zone = runCatching { ZoneId.of(store.club?.tz.orEmpty()) }
            .getOrDefault(ZoneId.systemDefault())
        return LocalDate.now(zone).toString()
    }

    /** The club's own date when it has one, else the device's. */
    fun today(): String = store.club?.today?.takeIf { it.isNotBlank() } ?: LocalDate.now().toString()

    fun setDate(date: String) {
        // The old date's sheet is cleared first, so the cache or the fetch fills the new date and
        // never the previous one. A fetch still running for the old date no longer counts as
        // loading: it won't clear the flag for a date it no longer shows.
        _day.value = _day.value.copy(date = date, sheet = null, fetchedAtMs = 0L, loading = false, offline = false, error = null)
        loadCache()
        refresh()
    }

    /**
     * The date must be ISO yyyy-MM-dd or parse throws; plusDays carries across month and year
     * ends.
     */
    fun shiftDate(days: Long) = setDate(LocalDate.parse(_day.value.date).plusDays(days).toString())

    fun refresh() {
        val a = api ?: return
        val date = _day.value.date
        // A refresh asked for while one is loading is dropped, not queued.
        if (_day.value.loading) return
        _day.value = _day.value.copy(loading = true)
        viewModelScope.launch { refresh(a, date) }
    }

    // ── Desk lease ──────────────────────────────────────────────────────
    internal val _lease = MutableStateFlow<LeaseInfo?>(null)
    val lease: StateFlow<LeaseInfo?> = _lease

    fun deskEligible(): Boolean {
        val c = store.club ?: return false
        // All three must hold; a missing club always gives false.
        return store.deskDevice && c.sameDay == "desk" && c.apiRev >= 2
    }

    /** Pencilling is allowed only on a desk device, for today, while this
     *  device holds an unexpired lease. */
    fun pencilAllowed(date: String): Boolean {
        if (!deskEligible() || date != today()) return false
        val held = _lease.value ?: return false
        if (!held.mine) return false
        // An expiry that fails to parse counts as expired.
        return runCatching { Instant.parse(held.expiresAt).isAfter(Instant.now()) }.getOrDefault(false)
    }

    fun setDeskDevice(on: Boolean) {
        store.deskDevice = on
        // Turning on only starts lease upkeep, and maintainLease does nothing unless
        // deskEligible() holds.
        if (on) {
            maintainLease()
            return
        }
        val a = api
        // The api is captured before launch and may be null; the job gets it as is.
        viewModelScope.launch { setDeskDevice(a) }
        // The lease is cleared at once, before the launched job runs.
        _lease.value = null
    }

    internal fun maintainLease() {
        val a = api ?: return
        if (!deskEligible()) return
        maintainLease(a)
    }

    // ── Desk tab + the request list ─────────────────────────────────────
    private val _tab = MutableStateFlow(DeskTab.SHEET)
    val tab: StateFlow<DeskTab> = _tab

    fun selectTab(tab: DeskTab) { _tab.value = tab }
    fun openRequests() { _tab.value = DeskTab.REQUESTS; refreshInbox() }
    fun closeRequests() { _tab.value = DeskTab.SHEET }

    internal val _inbox = MutableStateFlow<InboxBody?>(null)
    val inbox: StateFlow<InboxBody?> = _inbox

    internal fun refreshInbox() {
        val a = api ?: return
        viewModelScope.launch { refreshInbox(a) }
    }

    // ── Booking panel ───────────────────────────────────────────────────
    internal val _panel = MutableStateFlow(PanelState())
    val panel: StateFlow<PanelState> = _panel

    fun openBooking(id: Long) {
        val a = api ?: return
        _panel.value = PanelState(bookingId = id, loading = true)
        viewModelScope.launch { openBooking(a, id) }
    }

    fun closePanel() { _panel.value = PanelState() }

    private val _create = MutableStateFlow<CreateState?>(null)
    val create: StateFlow<CreateState?> = _create

    fun openCreate(time: String, cell: Cell, joining: Boolean) {
        val max = store.club?.maxPlayers ?: 4
        // Seats left never drop below 1: with 4 players allowed, 3 taken gives 1, and 4 taken
        // still gives 1. A new booking gets the full limit, 4 when no club is stored.
        val left = if (joining) (max - seatsTaken(cell)).coerceAtLeast(1) else max
        _create.value = CreateState(cell.slotId, time, joining, left)
    }

    fun closeCreate() { _create.value = null }

    fun submitCreate(
        party: List<NewPlayer>,
        contactName: String,
        contactPhone: String,
        notes: String,
        resources: Map<String, Int>,
    ) {
        // No-op without an open create form or an API client; the slot and time used below are
        // captured here.
        val current = api ?: return
        // A form already submitting is ignored, so a double tap sends one request.
        val state = _create.value?.takeUnless { it.submitting } ?: return
        _create.value = state.copy(submitting = true, refusal = null)
        viewModelScope.launch {
            try {
                val detail = current.createBooking(state.slotId, party, contactName, contactPhone, notes, resources)
                _create.value = null
                refresh()
                openBooking(detail.id)
            } catch (e: ApiException) {
                // An expired session drops the form and returns to sign-in rather than showing an
                // inline refusal.
                if (e.httpStatus == 401) {
                    store.forgetSession()
                    current.token = null
                    _create.value = null
                    _screen.value = Screen.SignIn(store.club?.name ?: "")
                } else {
                    // Other refusals keep the form open with submitting cleared, so the user can
                    // correct and resubmit.
                    _create.value = _create.value?.copy(submitting = false, refusal = e)
                }
            } catch (e: Exception) {
                // Unreachable server: queue the booking as a pencilled write when the day allows it.
                if (pencilAllowed(_day.value.date)) {
                    val body = createBookingBody(state.slotId, party, contactName, contactPhone, notes, resources)
                    val who = contactName.ifBlank { "walk-in" }
                    pencil("create", "/admin/api/bookings", body, "${state.time} \u00b7 $who", state.slotId)
                    // Only an open cell is marked booked; id -1 and code PENCIL tag the
                    // placeholder as not server-issued.
                    paintCell(state.slotId) { cell ->
                        if (cell.state == "open") {
                            cell.copy(
                                state = "booked",
                                bookings = listOf(BookingSummary(
                                    id = -1L,
                                    code = "PENCIL",
                                    contactName = who,
                                    players = party.size,
                                    state = "confirmed",
                                )),
                            )
                        } else {
                            cell
                        }
                    }
                    _create.value = null
                } else {
                    // Pencilling isn't allowed for this day, so show an OFFLINE refusal and keep
                    // the form.
                    _create.value = _create.value?.copy(
                        submitting = false,
                        refusal = ApiException("OFFLINE", "", "", 0),
                    )
                }
            }
        }
    }

    fun blockSlot(slotId: Long, note: String) {
        // A blank note is left out of the body and painted as null.
        val body = buildJsonObject { if (note.isNotBlank()) put("note", note) }
        slotAction(PencilPlan("block", "/admin/api/slots/$slotId/block", body),
            slotId, { it.copy(state = "blocked", blockReason = note.takeIf { n -> n.isNotBlank() }) }) {
            it.blockSlotAction(slotId, note)
        }
    }

    fun unblockSlot(slotId: Long) {
        val body = buildJsonObject { }
        slotAction(PencilPlan("unblock", "/admin/api/slots/$slotId/unblock", body),
            slotId, { it.copy(state = "open", blockReason = null) }) {
            it.unblockSlot(slotId)
        }
    }

    // ── Write discipline ────────────────────────────────────────────────
    private fun act(plan: PencilPlan? = null, action: suspend (Api) -> BookingDetail) {
        val a = api ?: return
        val id = _panel.value.bookingId ?: return
        // One write at a time per panel; a second tap while acting is ignored.
        if (_panel.value.acting) return
        // Empty when the detail has not loaded yet.
        val date = _panel.value.detail?.date.orEmpty()
        _panel.value = _panel.value.copy(acting = true, refusal = null)
        act(action, a, id, plan, date)
    }

    fun cancelBooking(reason: String, waivePenalty: Boolean) {
        val id = _panel.value.bookingId ?: return
        val body = buildJsonObject {
            if (reason.isNotBlank()) put("reason", reason)
            put("waive_penalty", waivePenalty)
        }
        act(PencilPlan("cancel", "/admin/api/bookings/$id/cancel", body)) { a ->
            a.cancelBookingAction(id, reason, waivePenalty)
        }
    }

    fun markPlayed() {
        val id = _panel.value.bookingId ?: return
        val body = buildJsonObject { }
        act(PencilPlan("played", "/admin/api/bookings/$id/played", body)) { a ->
            markPlayed(a, id)
        }
    }

    fun markNoShow() {
        val id = _panel.value.bookingId ?: return
        val body = buildJsonObject { }
        act(PencilPlan("no_show", "/admin/api/bookings/$id/no_show", body)) { a ->
            a.markNoShowAction(id)
        }
    }

    /**
     * No PencilPlan is passed, so an undo is never pencilled.
     */
    fun undoBooking(reason: String) { val id = _panel.value.bookingId ?: return
        act { a -> a.undoBooking(id, reason) } }

    fun markDeposit(received: Boolean) {
        val id = _panel.value.bookingId ?: return
        val body = buildJsonObject { put("received", received) }
        act(PencilPlan("deposit", "/admin/api/bookings/$id/deposit", body)) { a ->
            a.markDepositAction(id, received)
        }
    }

    // ── Move ────────────────────────────────────────────────────────────
    fun beginMove() {
        val detail = _panel.value.detail ?: return
        // The panel closes; the sheet then carries the booking's id and code while a target slot
        // is chosen.
        _panel.value = PanelState()
        _day.value = _day.value.copy(moveBookingId = detail.id, moveCode = detail.code)
    }

    fun cancelMove() { _day.value = _day.value.copy(moveBookingId = null, moveCode = "") }

    fun moveTo(slotId: Long) {
        val a = api ?: return
        val id = _day.value.moveBookingId ?: return
        viewModelScope.launch { moveTo(a, id, slotId) }
    }

    // ── Pencil ──────────────────────────────────────────────────────────
    /** Adds a write to the pencil journal, dated today, and stores the
     *  journal so it can be replayed later. */
    internal fun pencil(kind: String, path: String, body: JsonObject, label: String, slotId: Long? = null) {
        // A random UUID keeps each key unique, and the entry is dated by today() at write time.
        val entry = PencilEntry(
            key = "pencil-${UUID.randomUUID()}", path = path, bodyJson = body.toString(),
            label = label, date = today(), slotId = slotId, kind = kind,
            createdAtMs = System.currentTimeMillis(),
        )
        val next = _pencil.value + entry
        _pencil.value = next
        store.journal = next
    }

    fun dismissPencil(key: String) {
        // Only a refused entry is removed; a key that matches an unrefused entry changes nothing.
        val next = _pencil.value.filterNot { it.key == key && it.refused }
        _pencil.value = next
        store.journal = next
    }

    internal var replaying = false

    internal fun replayJournal() {
        // Set true below before launching; while it stays true, later calls return here.
        if (replaying) return
        val a = api ?: return
        // Refused entries stay in the journal but are never replayed.
        val entries = _pencil.value.filterNot { it.refused }
        if (entries.isEmpty()) return
        replaying = true
        viewModelScope.launch { replayJournal(entries, a) }
    }

    /** Repaints the cells of one slot in the sheet on screen, and stores the
     *  repainted sheet in the cache so it survives the process. */
    internal fun paintCell(slotId: Long, transform: (Cell) -> Cell) {
        val current = _day.value
        val sheet = current.sheet ?: return
        val nextSheet = sheet.copy(rows = sheet.rows.map { row ->
            row.copy(cells = row.cells.map { cell -> if (cell.slotId == slotId) transform(cell) else cell })
        })
        _day.value = current.copy(sheet = nextSheet)
        // The sheet's fetch time is kept so the cache's age still reflects the last fetch; 0 means
        // never fetched, so the paint time is used.
        store.cacheSheet(current.date, nextSheet,
            if (current.fetchedAtMs > 0) current.fetchedAtMs else System.currentTimeMillis())
    }

    private fun slotAction(plan: PencilPlan? = null, slotId: Long? = null, paint: ((Cell) -> Cell)? = null, action: suspend (Api) -> Any?) {
        val a = api ?: return
        // No busy or acting flag guards slot writes, so each call launches its own job.
        viewModelScope.launch { slotActionFlow(action, a, plan, slotId, paint) }
    }

    internal data class PencilPlan(val kind: String, val path: String, val body: JsonObject)

    internal fun panelLabel(kind: String): String {
        val d = _panel.value.detail
        /**
         * Falls back to the booking code when the contact name is blank, e.g. time 07:30, kind
         * cancel, blank name, code AB12 gives "07:30 · cancel · AB12"; blank parts are dropped.
         */
        val who = d?.contactName?.ifBlank { null } ?: d?.code.orEmpty()
        return listOf(d?.time.orEmpty(), kind, who).filter { it.isNotBlank() }.joinToString(" · ")
    }

    /**
     * This block sits at the end because Kotlin runs initializers in order, and it needs _day and
     * store already built.
     */
    init {
        // Opening straight on the sheet: show the club's date with its
        // cached sheet.
        if (_screen.value == Screen.Day) {
            // Uses the club's stored date as is, or the device date when no club is stored.
            _day.value = DayState(date = store.club?.today ?: LocalDate.now().toString())
            loadCache()
        }
    }
}
