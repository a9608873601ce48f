/*
 * Holds two shared image-loader display options: one caches images in memory and on disk, the
 * other only in memory.
 */
package lanretra.com.liangpinhezi.util

import com.nostra13.universalimageloader.core.DisplayImageOptions

class ImageLoaderConfig {

    companion object {
        val diskCacheConfig: DisplayImageOptions = DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build()!!
        val memCacheConfig: DisplayImageOptions = DisplayImageOptions.Builder().cacheInMemory(true).build()!!
    }

}
