package com.glide.io.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.glide.io.R
import com.glide.io.databinding.ActivitySelfieBinding

/**
 * The member's selfie form (a picture holding the identity document).
 * No present backend call uploads a document picture, so saving closes the screen.
 */
class SelfieActivity : BaseAppCompatActivity() {

    private lateinit var binding: ActivitySelfieBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySelfieBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        setUpActionBar()
        binding.toolbar.findViewById<ImageView>(R.id.btn_back).visibility = View.VISIBLE
        binding.toolbar.findViewById<ImageView>(R.id.btn_back).setOnClickListener { onBackPressed() }
        setTitle(R.string.binding_selfie)

        // Saving only closes the screen; nothing entered in the form is read or sent.
        binding.btnSave.setOnClickListener { finish() }
    }

    override fun buildScreenBundle(): Bundle = screenBundle("Selfie")
}
