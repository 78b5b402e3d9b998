/*
 * Shows a web page with a navigation bar, a load-progress bar and in-page back navigation.
 * launchActivity passes the URL and, if non-empty, a title; onCreate wires the bar's back button,
 * a Chrome client for the title and progress, and a view client that shows and hides the progress
 * bar, then loads the URL.
 */
package com.melrevo.qingquvideo.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.melrevo.qingquvideo.R
import com.melrevo.qingquvideo.base.BaseActivity
import kotlinx.android.synthetic.main.activity_common_web_view.*

class CommonWebViewActivity : BaseActivity() {

    override fun getLayoutId():Int{
        return R.layout.activity_common_web_view
    }

    companion object{
        fun launchActivity(context: Context,title:String,url:String){
            val intent = Intent(context,CommonWebViewActivity::class.java)
            // An empty title is left out so the page's own title is used instead; for example
            // launchActivity(ctx, "", url) lets onReceivedTitle fill the bar.
            if(title.length > 0){
                intent.putExtra("title",title)
            }
            intent.putExtra("url",url)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        web_view_navigation_bar.setBackClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        webview.webChromeClient = object :WebChromeClient(){
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if(!intent.hasExtra("title")){
                    web_view_navigation_bar.setTitle(title)
                }
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                common_web_view_pb.setProgress(newProgress)
            }
        }

        webview.webViewClient = object :WebViewClient(){
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                common_web_view_pb.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                common_web_view_pb.visibility = View.GONE
            }
        }
        // Every load skips the WebView cache and goes to the network.
        webview.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webview.loadUrl(intent.getStringExtra("url"))
        // Without a title extra this passes null until onReceivedTitle supplies the page's title.
        web_view_navigation_bar.setTitle(intent.getStringExtra("title"))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key steps through the WebView's history first and only leaves the screen when
        // there is nothing to go back to.
        return if (webview.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webview.goBack()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroys the WebView together with the screen to release its resources.
        webview.destroy()
    }
}
