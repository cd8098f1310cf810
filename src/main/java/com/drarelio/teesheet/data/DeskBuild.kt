package com.drarelio.teesheet.data

import kotlinx.serialization.Serializable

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
