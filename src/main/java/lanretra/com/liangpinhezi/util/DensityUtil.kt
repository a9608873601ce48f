/*
 * Converts density-independent pixels to pixels through Anko's dip.
 */
package lanretra.com.liangpinhezi.util

import android.content.Context
import org.jetbrains.anko.dip

fun Context.dp2px(dp: Float) = dip(dp)
