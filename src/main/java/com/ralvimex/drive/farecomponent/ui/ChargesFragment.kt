/*
 * Lets the user view and add charge amounts for one expense category, keeping a running total.
 * onCreateView binds the views, reads the "amount" PlaceholderItem and the "expense" int from the
 * arguments, builds one confirmation bottom sheet, then calls initUI. initUI observes the view
 * model's expenseBreakUps and rebuilds the local list, the adapter rows and the total from each
 * emission. A positive amount opens the sheet; confirming calls performDbIntegration, which
 * appends and inserts the entry and saves the new total. The arguments must be read before
 * initializeBottomSheet and initUI, because both read placeholderItem.
 */
package com.ralvimex.drive.farecomponent.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.text.Editable
import android.text.TextWatcher
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.farecomponent.adapter.ChargesDetailsAdapter
import com.ralvimex.drive.farecomponent.model.ChargesDetails
import com.ralvimex.drive.farecomponent.placeholder.FareholderContent
import com.ralvimex.drive.farecomponent.viewmodel.AddExpenseViewModel
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class ChargesFragment : Fragment() {

    /**
     * Holds the observed break-ups plus entries added on this screen; both total calculations sum
     * over this list.
     */
    private var list = ArrayList<ChargesDetails>()
    private lateinit var recycler_view: RecyclerView
    private lateinit var button: Button
    lateinit var editTextTextPersonName: EditText

    private lateinit var chargesDetailsAdapter: ChargesDetailsAdapter
    private lateinit var toolbar: TextView
    private lateinit var imageView4: ImageView
    private lateinit var textView4: TextView
    private lateinit var textPreviousCharges: TextView
    private lateinit var textAddCharges: TextView
    private lateinit var textView3: TextView
    /**
     * Used as the query key for getChargesBreakUpDetails, as chargeIds on every new entry, and as
     * the first value of the saved PlaceholderItem.
     */
    private var expense = 0

    private lateinit var placeholderItem: FareholderContent.PlaceholderItem

    private val addExpenseViewModel: AddExpenseViewModel by viewModels()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_charges, container, false)


        recycler_view = view.findViewById(R.id.recycler_view)
        button = view.findViewById(R.id.button)
        editTextTextPersonName = view.findViewById(R.id.editTextTextPersonName)
        imageView4 = view.findViewById(R.id.imageView4)

        toolbar = view.findViewById(R.id.toolbar)
        textView4 = view.findViewById(R.id.textView4)
        textView3 = view.findViewById(R.id.textView3)
        textAddCharges = view.findViewById(R.id.textAddCharges)
        textPreviousCharges = view.findViewById(R.id.textPreviousCharges)
        editTextTextPersonName.requestFocus()
        initListeners()

        // The !! throws if the fragment has no arguments; getInt falls back to 0 when only the
        // "expense" key is absent.
        placeholderItem = arguments?.getParcelable<FareholderContent.PlaceholderItem>("amount")!!
        expense = arguments?.getInt("expense")!!

        // One dialog is created per view and reused for every confirmation.
        val bottomSheetDialog = BottomSheetDialog(requireContext())

        initializeBottomSheet(bottomSheetDialog)

        initUI(bottomSheetDialog)

        return view
    }

    private fun initListeners() {

        imageView4.setOnClickListener {
            findNavController().popBackStack()
        }

    }

    private fun initUI(bottomSheetDialog: BottomSheetDialog) {

        toolbar.text = placeholderItem.content
        textView3.text = placeholderItem.content
        textAddCharges.text = "Add " + placeholderItem.content
        textPreviousCharges.text = "Previous " + placeholderItem.content

        chargesDetailsAdapter = ChargesDetailsAdapter()
        recycler_view.layoutManager = LinearLayoutManager(recycler_view.context)
        recycler_view.hasFixedSize()
        recycler_view.adapter = chargesDetailsAdapter

        showKeyboard()

        addExpenseViewModel.getChargesBreakUpDetails(expense.toString())
        addExpenseViewModel.expenseBreakUps.observe(viewLifecycleOwner) {
            list.clear()
            // An empty result is seeded with one row whose amount is placeholderItem.details and
            // which has no timestamp; it is also inserted under chargeIds = expense.
            if (it.isEmpty()) {
                list.add(ChargesDetails(amount = placeholderItem.details))
                addExpenseViewModel.insertExpenseBreakUp(ChargesDetails(amount = placeholderItem.details, chargeIds = expense))
            }
            // addAll returns true only when the emission is non-empty, so an empty emission leaves
            // the adapter rows as they were.
            if (list.addAll(it)) {
                if (!list[0].amount.isNullOrEmpty()) {
                    val filteredList = ArrayList<ChargesDetails>()
                    filteredList.clear()
                    // Keeps only positive amounts that have a timestamp, so the seed row stays
                    // hidden; reversed puts the most recently added entry first.
                    filteredList.addAll(list.filter { it.amount.toInt() > 0 && it.timestamp.isNullOrEmpty().not() }
                        .reversed())
                    chargesDetailsAdapter.setChargesDetails(filteredList)
                }
            }


            // Sums every row, including the seed row, and counts null or empty amounts as 0. For
            // example, a seed of "100" with entries "50" and "25" shows "₹ 175".
            textView4.text = "₹ " + list.map {
                if (!it.amount.isNullOrEmpty()) {
                    it.amount.toInt()
                } else {
                    0
                }
            }.sum().toString()

        }



        button.setOnClickListener {

            MainScope().launch {


                // The sheet opens only for text that parses to an int above zero; "0", "-5" and
                // "abc" do nothing.
                if (!editTextTextPersonName.text.isNullOrEmpty()) {
                    if ((editTextTextPersonName.text.toString().toIntOrNull() ?: 0) > 0) {
                        bottomSheetDialog.show()
                        closeKeyboard()
                    }
                }
            }

        }


    }

    private fun initializeBottomSheet(bottomSheetDialog: BottomSheetDialog) {
        bottomSheetDialog.setContentView(R.layout.odometer_confirm_bottomsheet)

        // Getting references to the views in the layout
        val btnConfirmBS: TextView = bottomSheetDialog.findViewById(R.id.tv_confirm_btn)!!
        val tvConfirm: TextView = bottomSheetDialog.findViewById(R.id.tv_confirm)!!
        val tvEditBS: TextView = bottomSheetDialog.findViewById(R.id.tv_edit)!!
        val tvConfirmSub: TextView = bottomSheetDialog.findViewById(R.id.tv_confirm_sub)!!
        val tvKmTravelled: TextView = bottomSheetDialog.findViewById(R.id.tv_km_travelled)!!
        val ivClose: ImageView = bottomSheetDialog.findViewById(R.id.iv_close)!!
        val tvReadingBs: TextView = bottomSheetDialog.findViewById(R.id.tv_reading_bs)!!

        // Saves the entry first, then dismisses the sheet and brings the keyboard back for the
        // next amount.
        btnConfirmBS.setOnClickListener {
            performDbIntegration()
            bottomSheetDialog.dismiss()
            showKeyboard()
        }

        tvConfirm.text = "Confirm " + placeholderItem.content+" "
        // Edit only dismisses the sheet, so the typed text stays in place to be corrected.
        tvEditBS.setOnClickListener {
            bottomSheetDialog.dismiss()
        }


        tvConfirmSub.text = "Please confirm if the " + placeholderItem.content + " is correct"
        tvKmTravelled.visibility = View.GONE


        // Handling the click event of the close button
        ivClose.setOnClickListener {
            // Dismiss the bottom sheet dialog
            bottomSheetDialog.dismiss()
        }

        tvReadingBs.setLetterSpacing(0.2f)

        // Mirrors each keystroke into the sheet's reading. Typing 250, for example, shows " ₹250 "
        // when the sheet opens.
        editTextTextPersonName.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                tvReadingBs.text = " ₹" + s + " "
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    private fun performDbIntegration() {
        // Builds the entry from the current timestamp, the typed text and expense.
        val chargesDetails =
            ChargesDetails(getTimestamp(), editTextTextPersonName.text.toString(), expense)

        // The entry is appended locally, so the total and the rows below update without waiting
        // for the observer.
        list.add(chargesDetails)
        addExpenseViewModel.insertExpenseBreakUp(chargesDetails)
        val amt = list.map {
            if (!it.amount.isNullOrEmpty()) {
                it.amount.toInt()
            } else {
                0
            }
        }.sum()

        // Saves the summed total under expense, using the toolbar text (set from
        // placeholderItem.content) and the applicable and inclusive flags from placeholderItem.
        addExpenseViewModel.insertChargesDetails(FareholderContent.PlaceholderItem(expense,toolbar.text.toString(),
            amt.toString(), placeholderItem.isApplicable, placeholderItem.isInclusive))

        textView4.text = "₹ " + list.map {
            if (!it.amount.isNullOrEmpty()) {
                it.amount.toInt()
            } else {
                0
            }
        }.sum().toString()


        // Uses the same filtering and ordering as the observer, so both paths show the same rows.
        val filteredList = ArrayList<ChargesDetails>()
        filteredList.clear()
        filteredList.addAll(list.filter { it.amount.toInt() > 0 && it.timestamp.isNullOrEmpty().not() }
            .reversed())
        chargesDetailsAdapter.setChargesDetails(filteredList)

        // Clearing the field also resets the sheet's reading to " ₹  " through the text watcher.
        editTextTextPersonName.setText("")

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun showKeyboard(){
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Asks the input method to toggle the soft keyboard with SHOW_FORCED.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }
    fun closeKeyboard(){
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard for the window that holds the amount field.
        imm.hideSoftInputFromWindow(editTextTextPersonName.windowToken, 0)
    }

    fun getTimestamp(): String {
        val c = Calendar.getInstance()
        c.timeInMillis = System.currentTimeMillis()
        // Formats in the default locale with a literal "th" after the day, for example "05th
        // March | 03:45 PM ".
        val sdf1 = SimpleDateFormat("dd'th ' MMMM' | 'hh:mm a ")
        return sdf1.format(c.time)
    }
}
