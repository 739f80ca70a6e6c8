package com.seldetix.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * Started by a tapped notification: turns its extras (msg_type, target_id, target_ext) into the
 * arzu://open link MainActivity reads, then closes.
 */
class NotifyRouterActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val type = intent.getStringExtra("msg_type") ?: "system"
        val id = intent.getLongExtra("target_id", 0L)
        val link = Uri.parse("arzu://open").buildUpon().appendQueryParameter("type", type)
        if (id > 0) link.appendQueryParameter("id", id.toString())
        if (type == "chat") link.appendQueryParameter("shop", intent.getStringExtra("target_ext") ?: "")
        startActivity(Intent(Intent.ACTION_VIEW, link.build(), this, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
        finish()
    }
}
