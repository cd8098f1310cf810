package com.drarelio.teesheet

import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.view.Choreographer
import android.view.View
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsActions
import androidx.lifecycle.ViewModelProvider
import com.drarelio.teesheet.data.AgendaItem
import com.drarelio.teesheet.data.Api
import com.drarelio.teesheet.data.Store
import com.drarelio.teesheet.data.agendaItems
import com.drarelio.teesheet.data.buildAgenda
import com.drarelio.teesheet.data.normaliseServer
import com.google.mlkit.common.sdkinternal.MlKitContext
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import stubs.ClubServer

/** The app in MainActivity, driven as the desk staff would, against the club stand-in. */
class Desk(val club: ClubServer, intent: Intent? = null) {
    // The manifest's content providers are created before the first activity, as Android does at
    // process start (Robolectric leaves them until first use); ML Kit starts in one of them.
    init {
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty().forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
    }

    val controller: ActivityController<MainActivity> =
        (if (intent == null) Robolectric.buildActivity(MainActivity::class.java) else Robolectric.buildActivity(MainActivity::class.java, intent)).setup()
    val activity: MainActivity get() = controller.get()
    val root: View get() = activity.window.decorView.rootView
    val model: AppViewModel get() = ViewModelProvider(activity)[AppViewModel::class.java]
    val texts: List<String> get() = Screens.texts(root)

    init { Screens.idle() }

    fun click(text: String, index: Int = 0) = Screens.click(root, text, index)
    fun type(label: String, value: String, index: Int = 0) = Screens.type(root, label, value, index)
    fun toggle(index: Int = 0) = Screens.toggle(root, index)
    fun field(label: String) = Screens.field(root, label)
    fun waitFor(what: String, ok: () -> Boolean) =
        try { Screens.waitFor(what, ok = ok) } catch (e: IllegalStateException) { throw AssertionError("${e.message}; screen: $texts") }
    fun waitForText(text: String) = waitFor("\"$text\" on screen") { text in texts }
    fun shot(name: String) = Screens.screenshot(root, name)

    /** Connect by typing the stand-in's address; waits for Sign-in. */
    fun connect(): Desk {
        type("Club server address", club.url)
        click("Connect")
        waitFor("Sign-in") { model.screen.value is Screen.SignIn }
        return this
    }

    /** Sign in from the Sign-in screen; waits for the Day with its sheet. */
    fun signIn(user: String = "owner", password: String = "$user-pass"): Desk {
        type("Username", user)
        type("Password", password)
        click("Sign in")
        waitFor("the day's sheet") { model.screen.value == Screen.Day && model.day.value.sheet != null }
        return this
    }

    /** The day's cell [time] on [tee] of round type 18, as the sheet on screen has it. */
    fun cell(time: String, tee: Int = 1) =
        model.day.value.sheet!!.rows.first { it.time == time }.cells.first { it.roundType == "18" && it.tee == tee }

    /** Taps the agenda's row for [time] on [tee] of round type 18. */
    fun tapSlot(time: String, tee: Int = 1) {
        val items = agendaItems(buildAgenda(model.day.value.sheet!!))
        val at = items.indexOfFirst { it is AgendaItem.Row && it.entry.time == time && it.entry.cell.tee == tee && it.entry.cell.roundType == "18" }
        scrollSheetTo(at)
        click(time, if (tee == 1) 0 else 1)
    }

    /** Scrolls the sheet's list to [index] so the rows there are composed. */
    fun scrollSheetTo(index: Int) {
        Screens.nodes(root).last { it.config.contains(SemanticsActions.ScrollToIndex) }
            .config[SemanticsActions.ScrollToIndex].action!!.invoke(index)
        Screens.idle()
    }

    companion object {
        val store: Store get() = Store(RuntimeEnvironment.getApplication())

        /** Stores what a sign-in as the owner leaves, as if the app had signed in before. */
        fun storeSession(club: ClubServer, apiRev: Int = 2) {
            val api = Api(normaliseServer(club.url)!!)
            runBlocking {
                api.token = api.signIn("owner", "owner-pass", "desk").token
                store.club = api.club().copy(apiRev = apiRev)
            }
            store.server = club.url
            store.token = api.token
        }

        /**
         * A stand-in club, started, for an app with nothing stored. Robolectric gives each test a
         * new Application, main looper queue and Choreographer, but three statics outlive them:
         * lifecycle's AndroidViewModelFactory keeps the first Application, Compose's shared
         * AndroidUiDispatcher keeps the first Choreographer and waits for a post or frame that the
         * reset dropped, and ML Kit's context refuses a second start. The factory and the context
         * are dropped and the dispatcher pointed at this test's own, so this test's app starts.
         */
        fun startClub(): ClubServer {
            MlKitContext::class.java.declaredFields.single { it.type == MlKitContext::class.java }
                .apply { isAccessible = true }.set(null, null)
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
                .apply { isAccessible = true }.set(null, null)
            (AndroidUiDispatcher::class.java.getDeclaredField("currentThread")
                .apply { isAccessible = true }.get(null) as ThreadLocal<*>).remove()
            val main = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
            fun set(name: String, value: Any) =
                AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }.set(main, value)
            set("choreographer", Choreographer.getInstance())
            set("scheduledTrampolineDispatch", false)
            set("scheduledFrameDispatch", false)
            store.forgetEverything()
            return ClubServer().apply { start() }
        }
    }
}
