/*
 * Runs against the app's shared Desk.store under Robolectric, wiped by forgetEverything for each
 * test instance. Checks the sheet cache limit, what signing out keeps, and that a corrupt saved
 * journal reads as empty.
 */
package com.drarelio.teesheet.data

import com.drarelio.teesheet.Desk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    private val store = Desk.store.apply { forgetEverything() }

    @Test
    fun theSheetCacheKeepsTheSevenNewestDays() {
        (1..9).forEach { store.cacheSheet("2026-12-0$it", SheetBody("2026-12-0$it"), it.toLong()) }
        // Nine cached days with fetch times 1 to 9 leave days 03 to 09, so 02 is gone.
        assertNull(store.cachedSheet("2026-12-02"))
        assertEquals(3L, store.cachedSheet("2026-12-03")?.fetchedAtMs)
        assertEquals("2026-12-09", store.cachedSheet("2026-12-09")?.body?.date)
    }

    @Test
    fun signingOutKeepsTheClubAndTheJournal() {
        store.server = "https://club.example.com/"
        store.token = "t"
        store.journal = listOf(PencilEntry("k", "/p", "{}"))
        store.forgetSession()
        assertNull(store.token)
        assertEquals("https://club.example.com/", store.server)
        assertEquals(1, store.journal.size)
    }

    @Test
    fun anUnreadableJournalReadsEmpty() {
        // Writes a truncated JSON array straight into the teesheet preferences under
        // pencil_journal, where the journal is expected to be read from.
        RuntimeEnvironment.getApplication().getSharedPreferences("teesheet", 0).edit().putString("pencil_journal", "[{").commit()
        assertEquals(emptyList<PencilEntry>(), store.journal)
    }
}
