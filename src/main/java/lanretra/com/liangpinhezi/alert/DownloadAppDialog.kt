/*
 * Shows a progress dialog that the user cannot cancel while it downloads an APK from the URL given
 * in its arguments. The APK is saved to a randomly named file under external storage, and the
 * system installer is then opened on it. `newInstance` puts the URL in the arguments bundle.
 * `onCreateView` binds the progress bar and then starts the download, so the bar is assigned
 * before any progress update reads it. The copy runs in Anko's `async` block on a background
 * thread and posts percentage updates to the UI thread. Any failure while creating the file or
 * downloading dismisses the dialog.
 */
package lanretra.com.liangpinhezi.alert

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daimajia.numberprogressbar.NumberProgressBar
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import kotlin.properties.Delegates
import lanretra.com.liangpinhezi.R
import lanretra.com.liangpinhezi.util.StringUtil
import org.jetbrains.anko.async
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.uiThread

class DownloadAppDialog : DialogFragment(){

    companion object {
        fun newInstance(url : String) : DownloadAppDialog{
            val dialog = DownloadAppDialog()
            dialog.arguments = bundleOf(Pair("url", url))
            return dialog
        }
    }

    /**
     * Read lazily on first access, which happens inside the background block. Requires the "url"
     * argument set by `newInstance`.
     */
    val url : String by lazy {
        arguments.getString("url")
    }

    /**
     * The `notNull` delegate throws if this is read before `onCreateView` assigns it.
     */
    var progress : NumberProgressBar by Delegates.notNull()
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val vi : View = inflater.inflate(R.layout.download_progress_layout, null)
        progress = vi.findViewById(R.id.load_progress) as NumberProgressBar
        startUpdate()
        return vi
    }

    override fun onStart() {
        super.onStart()
        // Blocks the back button and outside taps from closing the dialog while the download runs.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
    }

    private fun startUpdate(){
        var file : File? = null
        try {
            val dir : String = Environment.getExternalStorageDirectory().getAbsolutePath()
            val cpdaxue : File = File("$dir/cpdaxue/")
            cpdaxue.mkdir()
            cpdaxue.mkdirs()
            // The file name is five characters from `StringUtil.generateRandomString` plus ".apk",
            // inside the directory made above.
            file = File("$dir/cpdaxue/" + StringUtil.generateRandomString(5) + ".apk")
            file.createNewFile()
        } catch (e : Exception){
            // If the directory or file cannot be created, the dialog closes and no download
            // starts.
            this.dismiss()
            return
        }
        // A `val` copy gives the lambda a fixed, non-reassigned reference to capture.
        val fileFinal = file
        async() {
            var inputStream : InputStream? = null
            var fileOutputStream : FileOutputStream? = null
            try {
                val connection : URLConnection = URL(url).openConnection()
                // The length reported by the server is the denominator for the percentage. For
                // example, 512000 bytes received of 1024000 gives 512000 * 100 / 1024000 = 50.
                val length : Int = connection.getContentLength()
                inputStream = connection.getInputStream()
                fileOutputStream = FileOutputStream(fileFinal)
                var count = 0
                var received = 0
                val buffer = ByteArray(1024)
                while (true){
                    count = inputStream.read(buffer)
                    // read returns -1 once the whole file has been received
                    if (count == -1){
                        // At end of stream the file is handed to the installer, the streams are
                        // closed, and the background block ends.
                        openFile(fileFinal!!)
                        inputStream.close()
                        fileOutputStream.close()
                        return@async
                    }
                    received += count
                    // Views may only be touched on the UI thread, so each update is posted there
                    // with the running total.
                    uiThread {
                        progress.setProgress(received * 100/ length)
                    }
                    // Only `count` bytes are written, because a read can fill the buffer partly.
                    fileOutputStream.write(buffer, 0, count)
                }
            } catch (e: Exception){
                // Either stream may still be null if the failure came before it was opened, hence
                // the safe calls.
                inputStream?.close()
                fileOutputStream?.close()
                uiThread {
                    this@DownloadAppDialog.dismiss()
                }
            }
        }
    }

    /**
     * Builds a VIEW intent with a file Uri and the APK MIME type, which the package installer
     * handles. It is started as a new task.
     */
    fun openFile(file : File){
        val intent : Intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setAction(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
        startActivity(intent)
    }

}
