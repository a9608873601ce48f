/*
 * Gives Animator.AnimatorListener empty default bodies, so subclasses override only the animation
 * events they need.
 */
package lanretra.com.liangpinhezi.support

import android.animation.Animator

open class SimpleAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onAnimationCancel(animation: Animator?) {
    }

    override fun onAnimationEnd(animation: Animator?) {
    }

    override fun onAnimationStart(animation: Animator?) {
    }

}
