/*
 * Wraps an inflated EditText with a leading icon, an optional second icon, a clear button and a
 * line below the field that shows either an error or a clickable action. init applies the
 * CometaEditText attributes once, at construction. setError and setAction share that line and the
 * field background, and each first clears the other's state. The isBlocking guard in block stops
 * this mutual call from recursing. getError returns the last value passed to setError.
 */
package ru.obmerix.app.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import ru.obmerix.app.R
import ru.obmerix.app.common.base.SimpleTextWatcher
import ru.obmerix.app.utils.getVisibility
import kotlin.math.max

class CometaEditText : ConstraintLayout {

    lateinit var editText: EditText
    private lateinit var tvError: TextView
    lateinit var ivIcon2: ImageView
    private lateinit var ivIcon: ImageView
    private lateinit var ibClear: ImageButton

    /**
     * True while block runs its action, so a nested block call is skipped instead of recursing
     * between setError and setAction.
     */
    private var isBlocking = false

    /**
     * Read on every text change, so the canClear attribute decides whether the clear button can
     * ever appear.
     */
    private var shouldShowClearBtn = true

    /**
     * Holds the last value given to setError; a non-null value selects the orange border
     * background.
     */
    private var errorMessage: CharSequence? = null

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    /**
     * Runs the action only when no other block is active. For example, setError calls setAction,
     * and setAction's own block around setError(null) is then skipped.
     */
    private inline fun block(action: () -> Unit) {
        if (isBlocking) return
        else isBlocking = true

        action()
        isBlocking = false
    }

    @SuppressLint("WrongConstant")
    private fun init(context: Context, attrs: AttributeSet) {
        LayoutInflater.from(context).inflate(R.layout.view_edit_text, this)

        editText = findViewById(R.id.et)
        tvError = findViewById(R.id.tvError)
        tvError.visibility = View.GONE
        ivIcon = findViewById(R.id.ivIcon)
        ivIcon2 = findViewById(R.id.ivIcon2)
        ibClear = findViewById(R.id.ibClear)
        ivIcon2.visibility = View.GONE
        ibClear.setOnClickListener {
            // Setting empty text fires the watcher below, which hides the button again because the
            // length is 0.
            editText.setText("", TextView.BufferType.EDITABLE)
        }
        ibClear.visibility = View.GONE

        editText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                ibClear.visibility = getVisibility(s.length > 0 && shouldShowClearBtn)
            }
        })

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CometaEditText, 0, 0)
        (0 until typedArray.indexCount).map { typedArray.getIndex(it) }.forEach {
            // Padding restarts at spacing_normal for each attribute, and padding and font are
            // applied inside the loop. With no attributes set, neither is applied. The icon
            // attributes raise the padding to at least spacing_et or spacing_et_ic2 for that pass.
            var elPaddingStart = context.resources.getDimension(R.dimen.spacing_normal).toInt()

            when (it) {
                R.styleable.CometaEditText_android_text -> editText.text = SpannableStringBuilder(typedArray.getString(it))
                R.styleable.CometaEditText_android_hint -> editText.hint = typedArray.getString(it)
                R.styleable.CometaEditText_android_ems -> editText.setEms(typedArray.getInt(it, 0))
                R.styleable.CometaEditText_android_inputType -> editText.inputType = typedArray.getInt(it, 0)
                R.styleable.CometaEditText_android_imeOptions -> editText.imeOptions = typedArray.getInt(it, 0)
                R.styleable.CometaEditText_asButton -> {
                    if (typedArray.getBoolean(it, false)) {
                        // The chevron is replaced by any later setAction or setError call, since
                        // both reset tvError's drawables through setAction.
                        tvError.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_right_white, 0)
                    }
                }
                R.styleable.CometaEditText_canClear -> {
                    shouldShowClearBtn = typedArray.getBoolean(it, true)
                }
                R.styleable.CometaEditText_icon -> {
                    ivIcon.setImageDrawable(typedArray.getDrawable(it))
                    ivIcon.visibility = View.VISIBLE
                    elPaddingStart = max(context.resources.getDimension(R.dimen.spacing_et).toInt(), elPaddingStart)
                }
                R.styleable.CometaEditText_icon2 -> {
                    ivIcon2.setImageDrawable(typedArray.getDrawable(it))
                    ivIcon2.visibility = View.VISIBLE
                    elPaddingStart = max(context.resources.getDimension(R.dimen.spacing_et_ic2).toInt(), elPaddingStart)
                }
            }

            editText.setPadding(elPaddingStart, 0, 0, 0)
            editText.typeface = ResourcesCompat.getFont(context, R.font.exo2_regular)
        }
        // A TypedArray must be recycled after use so its storage can be reused.
        typedArray.recycle()
    }

    fun setAction(message: String? = null, action: (() -> Unit)? = null) {
        // Clears any error first. Inside this block, setError's own call back to setAction is
        // skipped, so errorMessage becomes null and the background resets before the action
        // message is applied.
        block { setError(null) }
        tvError.text = message
        tvError.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (message.isNullOrEmpty()) 0 else R.drawable.ic_chevron_right_white, 0)
        tvError.setOnClickListener { action?.invoke() }
        tvError.visibility = getVisibility(message)

        // The orange border marks a field that has an action attached; without one, the plain
        // background is restored.
        editText.background = ContextCompat.getDrawable(context, if (action == null) R.drawable.bg_edit_text else R.drawable.bg_border_orange)
    }

    fun setError(error: CharSequence?) {
        this.errorMessage = error
        // setAction() with no arguments hides the action line, drops its click handler and resets
        // the background; the error text and background are then written over it.
        block { setAction() }
        tvError.text = error
        tvError.visibility = getVisibility(error?.toString())
        // getError reads the errorMessage set above, so passing null restores the plain background
        // and hides the line.
        editText.background = ContextCompat.getDrawable(context, if (getError() == null) R.drawable.bg_edit_text else R.drawable.bg_border_orange)
    }

    fun getError(): CharSequence? = errorMessage
}
