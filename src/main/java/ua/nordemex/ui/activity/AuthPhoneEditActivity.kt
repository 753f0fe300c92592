/*
 * Lets the user edit a stored phone number through a masked input and save it. initView sets up
 * the toolbar and the phone field, then wires the save button to store the field's text via
 * setUserPhone and close the screen. The field carries two independent listeners: a plain watcher
 * that tints the hint icon by emptiness, and a mask listener that formats input and enables save
 * only when the mask is complete.
 */
package ua.nordemex.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import com.redmadrobot.inputmask.MaskedTextChangedListener
import kotlinx.android.synthetic.main.activity_edit_phone.*
import ua.nordemex.R
import ua.nordemex.base.BaseActivity

class AuthPhoneEditActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_edit_phone

    override fun initView(){
        initToolbar()
        initPhoneInput()
        btn_save.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Saves the displayed text with mask formatting; the button is enabled only while
                // the mask is filled.
                setUserPhone(edt_phone.text.toString())
                finish()
            }
        })
    }

    override fun loadData(savedInstanceState: Bundle?){

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        // Reached after the home branch runs onBackPressed, so the result is still whatever the
        // superclass returns.
        return super.onOptionsItemSelected(item)
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)
        supportActionBar?.setTitle(getString(R.string.profile_title))
    }

    private fun initPhoneInput() {
        // Prefilled before any listener is added, so neither watcher reacts to this initial text.
        edt_phone.setText(getUserPhone())
        edt_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Blank or whitespace-only text tints the icon with the hint color; anything else
                // uses the primary color.
                if (edt_phone.text.toString().trim().isEmpty()) {
                    img_hint_phone.setColorFilter(resources.getColor(R.color.edit_hint))
                } else {
                    img_hint_phone.setColorFilter(resources.getColor(R.color.primary))
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Typing 0501234567 shows "+38 (050) 123 45 67"; the bracketed slots hold the ten digits,
        // which come back as extractedValue.
        val listener = MaskedTextChangedListener(
            "+38 ([000]) [000] [00] [00]",
            edt_phone,
            object : MaskedTextChangedListener.ValueListener {
                override fun onTextChanged(maskFilled: Boolean, extractedValue: String) {
                    // True only once all ten digit slots are filled.
                    btn_save.isEnabled = maskFilled
                    Log.d(
                        CalculationResultActivity::class.java.simpleName,
                        extractedValue
                    )
                    Log.d(
                        CalculationResultActivity::class.java.simpleName,
                        maskFilled.toString()
                    )
                }
            }
        )
        // Registered both as a text watcher and as a focus listener on the same field.
        edt_phone.addTextChangedListener(listener)
        edt_phone.onFocusChangeListener = listener
    }
}
