/*
 * Shows a trip's fare components as a list of expenses, with separate cards that list the
 * exclusive and inclusive charges, and passes the expenses with their charge breakups to the
 * hosting activity. All data comes from the activity-scoped AddExpenseViewModel through three
 * observers. Each fareComponents emission is mapped to PlaceholderItem values, which are stored as
 * charge details at most once. Each expenses emission refills the adapters, and
 * pairMediatorLiveData forwards the breakups when tracking is requested. The hosting activity must
 * implement LoadExpensesWithBreakup.
 */
package com.ralvimex.drive.farecomponent.ui

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.farecomponent.adapter.Ex_InclusiveChargesADapter
import com.ralvimex.drive.farecomponent.adapter.ExpenseAdapter
import com.ralvimex.drive.farecomponent.data.ChargesType
import com.ralvimex.drive.farecomponent.data.Ex_InclusiveCharges
import com.ralvimex.drive.farecomponent.data.GetFareComponent
import com.ralvimex.drive.farecomponent.model.ChargesDetails
import com.ralvimex.drive.farecomponent.placeholder.FareholderContent
import com.ralvimex.drive.farecomponent.placeholder.FareholderContent.Expenses
import com.ralvimex.drive.farecomponent.placeholder.FareholderContent.PlaceholderItem
import com.ralvimex.drive.farecomponent.viewmodel.AddExpenseViewModel
import com.ralvimex.drive.kotlinextensions.gone
import com.ralvimex.drive.kotlinextensions.visible

class AddExpenseFragment : Fragment() {

    private var newgetFareComponents: List<GetFareComponent>? = null
    // List to hold placeholder items
    private  lateinit var getFareComponents: List<PlaceholderItem>
    // ViewModel for the fragment
    private val addExpenseViewModel: AddExpenseViewModel by activityViewModels()
    // Adapter for the RecyclerView
    private lateinit var expenseAdapter: ExpenseAdapter
    // RecyclerView instance
    private lateinit var recyclerView: RecyclerView
    private lateinit var buttonConfirmCharges: Button
    private lateinit var imageView4: ImageView
    private lateinit var exclusiveList: RecyclerView
    private lateinit var inclusivelist: RecyclerView

    private lateinit var inclusiveCard : CardView
    private lateinit var exclusiveCard: CardView
    /**
     * The imageView4 click casts the activity to this interface without a check, while the breakup
     * observer checks it with `is` first.
     */
    interface LoadExpensesWithBreakup {

        fun sendExpensesWithBreakup(expensesWithBreakup: List<Expenses>)
        fun navigateToDropPage()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_add_expense_list, container, false)

        // Initialize UI components
        recyclerView = view.findViewById(R.id.list)
        buttonConfirmCharges = view.findViewById(R.id.buttonConfirmCharges)
        imageView4 = view.findViewById(R.id.imageView4)
        exclusiveList = view.findViewById(R.id.exclusiveList)
        inclusivelist = view.findViewById(R.id.inclusivelist)
        inclusiveCard = view.findViewById(R.id.inclusiveCard)
        exclusiveCard = view.findViewById(R.id.exclusiveCard)

        // Observe flagData to update the visibility of imageView4 and buttonConfirmCharges

        addExpenseViewModel.flagData.observe(viewLifecycleOwner) { flag ->
            if (addExpenseViewModel.flag == 0) {
                imageView4.visible()
                buttonConfirmCharges.gone()
            } else {
                imageView4.gone()
                buttonConfirmCharges.visible()
            }
        }
        // Set up the ExpenseAdapter with an item click listener
        expenseAdapter = ExpenseAdapter { amount ->
            // Navigate to ChargesFragment when an item is clicked
            val bundle = bundleOf(
                "amount" to getFareComponents[amount],
                "expense" to amount
            )
            findNavController().navigate(R.id.action_addExpenseFragment_to_chargesFragment, bundle)
        }

        // Click listener to navigate to the drop page
        imageView4.setOnClickListener {
            (requireActivity() as LoadExpensesWithBreakup).navigateToDropPage()
        }
        // Set up RecyclerView with a linear layout manager and the expense adapter
        recyclerView.run {
            layoutManager = LinearLayoutManager(context)
            hasFixedSize()
            adapter = expenseAdapter
        }
        // Hides any soft keyboard left open by the previous screen.
        closeKeyboard()
        // Click listener for confirming charges
        buttonConfirmCharges.setOnClickListener {
            // Asks the ViewModel to build the breakups and then reloads the charge details. The
            // result reaches the activity through the pairMediatorLiveData observer below.
            loadExpensesWithBreakup();
            addExpenseViewModel.getChargesDetails()
        }
        // Load charges details from the ViewModel
        addExpenseViewModel.getChargesDetails()

        addExpenseViewModel.expenses.observe(viewLifecycleOwner) { placeholderCharges ->
            placeholderCharges.isEmpty()

            getFareComponents = placeholderCharges.map { it.placeholderItem }

            // sortedBy on a Boolean puts false before true, so exclusive items come first. For
            // example, [inclusive A, exclusive B] is shown as B, A.
            expenseAdapter.setExpense(placeholderCharges.sortedBy { it.placeholderItem.isInclusive })

            // Each card is shown only when its mapped list is non-empty, and a new adapter is
            // built on every emission.
            if(FareholderContent.mapexclusiveListofString(placeholderCharges).isNotEmpty()){
                exclusiveCard.visibility= View.VISIBLE
                exclusiveList.run {
                    hasFixedSize()
                    layoutManager = LinearLayoutManager(requireContext())
                    adapter = Ex_InclusiveChargesADapter(Ex_InclusiveCharges(ChargesType.EXCLUSIVE, FareholderContent.mapexclusiveListofString(placeholderCharges)))

                }
            }else{
                exclusiveCard.visibility= View.GONE
            }



            if(FareholderContent.mapinclusiveListofString(placeholderCharges).isNotEmpty()){
                inclusiveCard.visibility= View.VISIBLE
                inclusivelist.run {
                    hasFixedSize()
                    layoutManager = LinearLayoutManager(requireContext())
                    adapter = Ex_InclusiveChargesADapter(Ex_InclusiveCharges(ChargesType.INCLUSIVE, FareholderContent.mapinclusiveListofString(placeholderCharges)))

                }
            }else{
                inclusiveCard.visibility= View.GONE
            }



           Log.d("TAGChargeDetailsDat", "onCreateView: $placeholderCharges")

        }


        // Items are numbered by position, 0 to n-1. While callgetChargesDetails is true, each item
        // is inserted as charge details and appended to combinedExpenses with an empty charge
        // list. The flag is then cleared after a single reload, so later emissions add nothing.
        addExpenseViewModel.fareComponents.observe(viewLifecycleOwner) { placeholderCharges ->
            newgetFareComponents = placeholderCharges.get_fare_components
            val mappedAndFilteredItems = placeholderCharges.get_fare_components
                .mapIndexed { index, component -> mapToPlaceholderItem(index, component) }


            for (items in mappedAndFilteredItems){
                if(addExpenseViewModel.callgetChargesDetails.get()) {
                    addExpenseViewModel.insertChargesDetails(items)
                    addExpenseViewModel.combinedExpenses.add(Expenses(placeholderItem = items, chargesDetails = mutableListOf<ChargesDetails>()))
                }
            }

            if(addExpenseViewModel.callgetChargesDetails.get()){
                addExpenseViewModel.getChargesDetails()
                addExpenseViewModel.callgetChargesDetails.set(false)
            }

            // Repeats the same position-based mapping so that click lookups use the latest
            // components.
            getFareComponents =  placeholderCharges.get_fare_components.mapIndexed { index, getFareComponent ->
                mapToPlaceholderItem(index, getFareComponent)
            }

        }

        // Forward the expenses with breakups to the activity once tracking is requested
        addExpenseViewModel.pairMediatorLiveData.observe(viewLifecycleOwner) { pairMediatorLiveData ->
            val result = mapToExpensesWithBreakups(pairMediatorLiveData);
            // Sends only when tracking is on, the activity implements the interface, and both
            // halves of the pair are non-null. Clearing the flag afterwards stops later emissions
            // from sending again.
            if(addExpenseViewModel.trackExpensesWithBreakups.get() && requireActivity() is LoadExpensesWithBreakup && pairMediatorLiveData.first != null && pairMediatorLiveData.second != null) {
                (requireActivity() as LoadExpensesWithBreakup).sendExpensesWithBreakup(pairMediatorLiveData.second!!);
                addExpenseViewModel.trackExpensesWithBreakups.set(false);
            }
                // The mapping result is only logged here.
                Log.d("TAGloadUserAndBookNames", "onCreateView: $pairMediatorLiveData  \n $result \n ${pairMediatorLiveData.second}")
        }

        return view
    }

    private fun loadExpensesWithBreakup() { addExpenseViewModel.loadExpensesWithBreakup(); }

    /**
     * The id is the component's position in the list, not a value taken from GetFareComponent, so
     * it changes if the list is reordered. The details field holds the amount's toString().
     */
    private fun mapToPlaceholderItem(index: Int, getFareComponent: GetFareComponent): PlaceholderItem {
        return PlaceholderItem(
            id = index,
            content = getFareComponent.key,
            details = getFareComponent.amount.toString(),
            isApplicable = getFareComponent.isApplicable,
            isInclusive = getFareComponent.isInclusive,
        )
    }

    /**
     * For every map entry, each expense is matched by trimmed content, so " Toll" matches "Toll".
     * Only charges with amount.toInt() greater than 0 are kept. The function returns null when the
     * map half of the pair is null, and Unit otherwise.
     */
    private fun mapToExpensesWithBreakups(pairMediatorLiveData: Pair<Map<PlaceholderItem, List<ChargesDetails>>?, List<Expenses>?>): Unit? =
        pairMediatorLiveData.first?.toList()?.forEachIndexed { _, entry ->
           pairMediatorLiveData.second?.forEach { expenses ->
               if (!expenses.placeholderItem.content.isNullOrEmpty())
                   // Both contents must be non-empty before the trimmed comparison runs.
                   if (!entry.first.content.isNullOrEmpty())
                       if (expenses.placeholderItem.content?.trim()?.equals(entry.first.content?.trim())!!){
                       // The positive charges are added to a copy; the expense itself is left unchanged
                       expenses.chargesDetails.toMutableList().addAll(entry.second.filter {  it.amount.toInt() > 0  })
                       }

           }
        }

    /**
     * Hides the soft keyboard for the activity's window, whether or not it is showing.
     */
    fun closeKeyboard() {
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The decor view's token targets the whole window, whichever view has focus. A flags value
        // of 0 requests no special hide behaviour.
        imm.hideSoftInputFromWindow(requireActivity().window.decorView.windowToken, 0)
    }


}
