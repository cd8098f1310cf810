package com.drarelio.teesheet.data

/**
 * 专属安装链接的解读结果,由 [parseDeskLink] 提取。
 *
 * [host] 必有;[user] 是 SSH 登录用户名,可为空。
 */
data class DeskLink(
    val host: String,
    val user: String = "",
)
