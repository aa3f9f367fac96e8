package com.glide.io.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.glide.io.R
import com.glide.io.databinding.ActivityIdentityDocumentBinding

/**
 * The member's identity document form (front and back pictures).
 * No present backend call uploads a document picture, so saving closes the screen.
 */
class IdentityDocumentActivity : BaseAppCompatActivity() {

    private lateinit var binding: ActivityIdentityDocumentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityIdentityDocumentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        setUpActionBar()
        binding.toolbar.findViewById<ImageView>(R.id.btn_back).visibility = View.VISIBLE
        binding.toolbar.findViewById<ImageView>(R.id.btn_back).setOnClickListener { onBackPressed() }
        setTitle(R.string.binding_identity_document)

        // Save only closes the screen: nothing is validated or sent.
        binding.btnSave.setOnClickListener { finish() }
    }

    /**
     * Tracked like the other profile screens, under the Profile category.
     */
    override fun buildScreenBundle(): Bundle = screenBundle("IdentityDocument")
}
