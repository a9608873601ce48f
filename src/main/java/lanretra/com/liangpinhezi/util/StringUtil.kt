/*
 * String extensions that build request and image URLs. They join query parameters, prefix relative
 * paths with a server or image base, add a width-limited thumbnail suffix, and split or trim
 * paths.
 */
package lanretra.com.liangpinhezi.util

import java.net.URLEncoder
import lanretra.com.liangpinhezi.singleton.SchoolUtil

fun String.paramsRequestUrl(params: Map<String, String?>): String {
    // Null values are dropped and values, but not keys, are URL-encoded. For example, "a" with
    // q="x y" and n=null gives "a?q=x+y". An empty map leaves a trailing "?".
    return StringBuilder().append("$this?").append(params.filterNot { it.value == null }.map { "${it.key}=${it.value?.toUrlEncoder()}" }.joinToString("&")).toString()
}

/**
 * Drops the query, then returns the last two "/" segments, so "a/b/c?x=1" gives ("b", "c"). Text
 * with no "/" has one segment and returns null.
 */
fun String.getLastTwoUrlSplit(): Pair<String, String>?  {
    val title = this.split("?").first()
    val split = title.split("/")
    val size = split.size
    if (size < 2) {
        return null
    }
    return Pair(split[size - 2], split[size - 1])
}

fun String.toSchoolUniqueRequest(): String {
    // Only these three names get "-" and the current school appended; any other string is returned
    // as is.
    if (this == "优选馆"
            || this == "信息馆"
            || this == "零食馆") {
        return this + "-" + SchoolUtil.instance.school
    } else {
        return this;
    }
}

fun String.toUrlEncoder(): String {
    return URLEncoder.encode(this, "utf8")
}

fun String.toRequestUrl(): String {
    if (this.startsWith("http")) {
        return this
    } else {
        return "https://www.server.example/" + this
    }

}

fun String.toHttpImageUrl(): String {
    if (this.startsWith("http")) {
        return this
    } else {
        return NetworkUtil.IMAGE_BASE_URL + this
    }
}

fun String.toHttpThumbImageUrl(width: Int = 300): String {
    val httpImage = if (this.startsWith("http")) {
        this
    } else {
        NetworkUtil.IMAGE_BASE_URL + this
    }
    // A URL that already has a query, or does not start with IMAGE_BASE_URL, is returned
    // unchanged, so the suffix is never added twice.
    if (httpImage.startsWith(NetworkUtil.IMAGE_BASE_URL) && !httpImage.contains("?")) {
        return httpImage + "?imageView2/0/w/$width"
    } else {
        return httpImage
    }
}

fun String.removeFromChar(char: Char): String {
    // Keeps the text before the first occurrence of char; if char is absent, the whole string is
    // returned.
    val index = this.indexOf(char)
    var string = this
    if (index != -1) {
        string = this.substring(0, index)
    }
    return string
}
