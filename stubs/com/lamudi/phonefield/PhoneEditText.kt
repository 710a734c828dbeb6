// Stand-in for the phonefield library's PhoneEditText, which no registry here serves.
package com.lamudi.phonefield

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

import com.google.i18n.phonenumbers.PhoneNumberUtil

class PhoneEditText(context: Context, attrs: AttributeSet?) : EditText(context, attrs) {
    private var country = ""

    fun setDefaultCountry(iso: String) { country = iso.uppercase() }

    /**
     * Returns the raw typed text, whereas the library returns the number formatted in E.164 form.
     */
    val phoneNumber get() = text

    val isValid get() = try {
        PhoneNumberUtil.getInstance().run { isValidNumber(parse(text.toString(), country)) }
    } catch (e: Exception) { false }
}
