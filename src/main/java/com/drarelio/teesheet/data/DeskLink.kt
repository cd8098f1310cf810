/*
 * Turns a dedicated install URL into a DeskLink by checking scheme, authority and path by hand. It
 * then splits the query, URL-decodes each key and value, and passes host and user through the
 * cleaning functions. Any failed check gives null, while an invalid user only becomes "".
 */
package com.drarelio.teesheet.data

import java.net.URLDecoder
import java.util.Locale

/**
 * 专属安装链接的解读结果,由 [parseDeskLink] 提取。
 *
 * [host] 必有;[user] 是 SSH 登录用户名,可为空。
 */
data class DeskLink(
    val host: String,
    val user: String = "",
)

/**
 * 专属安装链接的域名与路径:`https://<DESK_OPEN_HOST><DESK_OPEN_PATH>?host=…`。
 */
const val DESK_OPEN_HOST = "desk-portal.example"
const val DESK_OPEN_PATH = "/desk/open"

/** host 段的合法格式。 */
private val LINK_HOST = Regex("[a-z0-9][a-z0-9.-]*")

/** SSH 用户名的合法格式。 */
private val LINK_USER = Regex("[A-Za-z_][A-Za-z0-9_.-]{0,31}")

/**
 * 清洗 host 段:trim 小写,去掉 scheme 前缀及 / ? # 之后的部分;不匹配 [LINK_HOST]、
 * 不带点、含连点、末尾是点或横线的返回 "";否则返回干净 host。
 */
fun cleanLinkHost(raw: String?): String {
    val h = raw.orEmpty().trim().lowercase()
        .removePrefix("https://").removePrefix("http://")
        .substringBefore('/').substringBefore('?').substringBefore('#')
    if (h.isEmpty() || !LINK_HOST.matches(h)) return ""
    // Single-label names such as "localhost" are rejected.
    if (!h.contains('.')) return ""
    if (h.contains("..") || h.endsWith('.') || h.endsWith('-')) return ""
    return h
}

/** 清洗 user 段:不匹配 [LINK_USER] 返回 ""(不抛错)。 */
fun cleanLinkUser(raw: String?): String {
    val u = raw.orEmpty().trim()
    // Allows at most 32 characters, and the first must be a letter or underscore.
    return if (u.matches(LINK_USER)) u else ""
}

/**
 * 解析专属安装 URL 字符串 → [DeskLink];非本站专属链接/缺合法 host 返回 null。
 * 只认 https + [DESK_OPEN_HOST] + [DESK_OPEN_PATH](容忍尾斜杠)+ 合法 host 参数。
 */
fun parseDeskLink(url: String?): DeskLink? {
    if (url.isNullOrBlank()) return null
    val s = url.trim()
    if (!s.startsWith("https://", ignoreCase = true)) return null
    val rest = s.substring("https://".length)
    // The authority ends at the first '/', '?' or '#', or at the end of the string.
    val slash = rest.indexOfAny(charArrayOf('/', '?', '#')).let { if (it < 0) rest.length else it }
    val authority = rest.substring(0, slash)
    // Because the comparison is exact, an authority carrying a port or userinfo fails here.
    if (!authority.equals(DESK_OPEN_HOST, ignoreCase = true)) return null
    val afterAuth = rest.substring(slash)
    val qSep = afterAuth.indexOfAny(charArrayOf('?', '#')).let { if (it < 0) afterAuth.length else it }
    val path = afterAuth.substring(0, qSep)
    // Example: "/desk/open/" is accepted, but "/desk/open/x" is rejected.
    if (path != DESK_OPEN_PATH && path != "$DESK_OPEN_PATH/") return null
    val query = afterAuth.substring(qSep).removePrefix("?").substringBefore('#')
    val params = mutableMapOf<String, String>()
    for (pair in query.split('&')) {
        if (pair.isEmpty()) continue
        val eq = pair.indexOf('=')
        // A pair with no '=' maps its key to an empty value.
        val k = decode(if (eq < 0) pair else pair.substring(0, eq))
        val v = if (eq < 0) "" else decode(pair.substring(eq + 1))
        if (k !in params) params[k] = v // 重复参数取首个
    }
    // A missing host parameter gives cleanLinkHost(null), which returns "", so the link is
    // rejected.
    val host = cleanLinkHost(params["host"])
    if (host.isEmpty()) return null
    return DeskLink(host, cleanLinkUser(params["user"]))
}

/** URL 解码;坏百分号容错为空,不抛错。 */
private fun decode(s: String): String = try {
    // '+' is escaped to %2B so it stays a literal plus rather than decoding to a space. Malformed
    // escapes such as "%zz" throw and become "".
    URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")
} catch (e: Exception) {
    ""
}
