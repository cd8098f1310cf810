/*
 * Checks whether a newer build has been published. fetchDeskBuild does a GET on the IO dispatcher
 * with a shared, lazily built client and hands the body to parseDeskBuild, which decodes it with
 * the lenient deskJson. isNewerBuild compares the result's versionCode with the installed code,
 * and shouldCheckDesk limits checks to one per 24h window. Every failure becomes null, which
 * isNewerBuild treats as not newer.
 */
package com.drarelio.teesheet.data

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Tee 已发布版本清单 `version.json` 的内容:versionName = 版本名,versionCode = 递增整数
 * (用于比较新旧),commit = 提交哈希,date = 构建时间。App 端用它做更新检查。
 */
@Serializable
data class DeskBuild(
    val versionName: String = "",
    val versionCode: Int = 0,
    val commit: String = "",
    val date: String = ""
)

/** Tee 版本清单地址。 */
const val DESK_VERSION_URL = "https://desk-portal.example/desk/version.json"

/** Tee 落地页。 */
const val DESK_PAGE_URL = "https://desk-portal.example/desk/"

/** 检查更新最短间隔:24h。 */
const val DESK_CHECK_INTERVAL_MS = 24L * 60 * 60 * 1000

/**
 * 解析 version.json。失败(坏 JSON 等)返回 null。
 * coerceInputValues:字段收到不合法值时回落默认而不抛错。
 */
fun parseDeskBuild(text: String): DeskBuild? =
    runCatching { deskJson.decodeFromString<DeskBuild>(text) }.getOrNull()

/** published 是否比装上的更新。 */
fun isNewerBuild(published: DeskBuild?, installedCode: Int): Boolean =
    published != null && published.versionCode > installedCode

/**
 * 查已发布版本。任何异常/非 2xx/解析失败一律 null。
 * [client] 为空时用共享的短超时 client。
 */
suspend fun fetchDeskBuild(client: OkHttpClient? = null): DeskBuild? =
    withContext(Dispatchers.IO) {
        // Exceptions from execute or from reading the body become null here.
        runCatching {
            (client ?: deskClient).newCall(
                Request.Builder().url(DESK_VERSION_URL).get().build()
            ).execute().use { resp ->
                if (!resp.isSuccessful) return@withContext null
                // A missing body becomes "", which fails to decode and so yields null.
                parseDeskBuild(resp.body?.string().orEmpty())
            }
        }.getOrNull()
    }

/** 24h 节流:距上次检查未满 24h 则不查。时钟回拨(now ＜ last)视为该查。 */
fun shouldCheckDesk(lastCheckedAtMs: Long, nowMs: Long): Boolean {
    // A stored time of zero or less means no check has been made yet.
    if (lastCheckedAtMs <= 0L) return true
    if (nowMs < lastCheckedAtMs) return true
    // Example: last=1000 and now=86_401_000 is exactly 24h apart, so the check runs.
    return nowMs - lastCheckedAtMs >= DESK_CHECK_INTERVAL_MS
}

/**
 * Built on first use and reused for every fetch that passes no client.
 */
private val deskClient: OkHttpClient by lazy {
    OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .build()
}

/** 忽略未知字段;值不合法时回落默认,不抛错。 */
private val deskJson = Json {
    ignoreUnknownKeys = true
    // Example: `"versionCode": null` decodes as 0 instead of throwing.
    coerceInputValues = true
}
