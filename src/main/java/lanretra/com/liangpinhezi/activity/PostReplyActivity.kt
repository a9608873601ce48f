/*
 * Edits one text for the screen that opened it. The title, hint, initial text and save label come
 * from the extras. Saving returns the text under SwipeBackActivity.RESULT with RESULT_OK, which
 * the openers' onActivityResult pass on to their shown fragment.
 */
package lanretra.com.liangpinhezi.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import lanretra.com.liangpinhezi.R
import org.jetbrains.anko.onClick

/**
 * A text box for a reply; the save button returns the typed text as the result string.
 */
class PostReplyActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.post_reply_layout)
        findViewById<TextView>(R.id.title_text).text = intent.getStringExtra("title")
        val content = findViewById<EditText>(R.id.reply_content)
        content.hint = intent.getStringExtra("hint")
        content.setText(intent.getStringExtra("init"))
        // Back finishes without setResult, so the opener gets no data and ignores it.
        findViewById<android.view.View>(R.id.back_arrow).onClick { finish() }
        val save = findViewById<TextView>(R.id.save)
        save.text = intent.getStringExtra("save")
        save.onClick {
            setResult(RESULT_OK, Intent().putExtra(SwipeBackActivity.RESULT, content.text.toString()))
            finish()
        }
    }
}
