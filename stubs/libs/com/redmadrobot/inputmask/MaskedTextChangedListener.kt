// Stand-in for input-mask 4.x's MaskedTextChangedListener: a TextWatcher and OnFocusChangeListener that rewrites the
// field's text by the mask after each change (and when the field gains focus) and reports whether the mask is filled
// and the value it extracted. Mask syntax: [0] is a required digit, {c} a fixed character kept in the extracted value,
// any other character outside brackets a literal that is shown but not extracted. A literal in the text where the mask
// has it is taken as that literal; otherwise the mask inserts it. Literals are written only while text remains.
package com.redmadrobot.inputmask

import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

open class MaskedTextChangedListener(
    format: String,
    private val field: EditText,
    private val valueListener: ValueListener?
) : TextWatcher, View.OnFocusChangeListener {

    interface ValueListener {
        fun onTextChanged(maskFilled: Boolean, extractedValue: String)
    }

    private class Slot(val digit: Boolean, val char: Char = ' ', val extracted: Boolean = false)

    private class Result(val text: String, val extracted: String, val filled: Boolean, val caret: Int)

    private val slots: List<Slot> = parse(format)

    /** True while this listener rewrites the text, so its own edit is not formatted again. */
    private var editing = false
    private var caret = 0

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (!editing) caret = start + count
    }

    override fun afterTextChanged(s: Editable?) {
        if (editing || s == null) return
        apply(s, caret)
    }

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (hasFocus) {
            val text = field.text
            apply(text, text.length)
        }
    }

    private fun apply(editable: Editable, caretPosition: Int) {
        val result = format(editable.toString(), caretPosition)
        if (result.text != editable.toString()) {
            editing = true
            editable.replace(0, editable.length, result.text)
            editing = false
        }
        Selection.setSelection(editable, minOf(result.caret, editable.length))
        valueListener?.onTextChanged(result.filled, result.extracted)
    }

    private fun format(text: String, caretPosition: Int): Result {
        val out = StringBuilder()
        val extracted = StringBuilder()
        var i = 0
        var newCaret = -1
        var filled = true
        for (slot in slots) {
            if (newCaret < 0 && i >= caretPosition) newCaret = out.length
            if (slot.digit) {
                while (i < text.length && !text[i].isDigit()) i++
                if (i >= text.length) {
                    filled = false
                    break
                }
                out.append(text[i])
                extracted.append(text[i])
                i++
            } else {
                if (i >= text.length) {
                    filled = false
                    break
                }
                if (text[i] == slot.char) i++
                out.append(slot.char)
                if (slot.extracted) extracted.append(slot.char)
            }
        }
        if (newCaret < 0) newCaret = out.length
        return Result(out.toString(), extracted.toString(), filled, newCaret)
    }

    private companion object {
        fun parse(format: String): List<Slot> {
            val slots = ArrayList<Slot>()
            var closing: Char? = null
            for (c in format) {
                when {
                    closing == null && c == '[' -> closing = ']'
                    closing == null && c == '{' -> closing = '}'
                    c == closing -> closing = null
                    closing == ']' -> {
                        require(c == '0') { "Only [0] is supported in brackets: $format" }
                        slots.add(Slot(digit = true))
                    }
                    closing == '}' -> slots.add(Slot(digit = false, char = c, extracted = true))
                    else -> slots.add(Slot(digit = false, char = c))
                }
            }
            return slots
        }
    }
}
