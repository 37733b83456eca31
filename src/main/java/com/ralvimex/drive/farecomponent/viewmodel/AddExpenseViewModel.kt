/*
 * Loads, inserts and removes expense and fare-charge records through an ExpenseRepository, running
 * each repository call in a viewModelScope coroutine. The write methods only pass data to the
 * repository, while the load methods post results into private lazily created LiveData exposed
 * through getters. getChargesDetails also updates the shared isApplicable flag and
 * fareComponentsCount, so they hold meaningful values only after that coroutine has run.
 * pairMediatorLiveData is built from the breakup map and expense list sources, which
 * loadExpensesWithBreakup and getChargesDetails fill.
 */
package com.ralvimex.drive.farecomponent.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ralvimex.drive.base.BaseViewModel
import com.ralvimex.drive.farecomponent.data.GetFareComponent
import com.ralvimex.drive.farecomponent.data.GetFareComponents
import com.ralvimex.drive.farecomponent.model.ChargesDetails
import com.ralvimex.drive.farecomponent.placeholder.FareholderContent
import com.ralvimex.drive.farecomponent.placeholder.PairMediatorLiveData
import com.ralvimex.drive.farecomponent.repository.ExpenseRepository
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

class AddExpenseViewModel : BaseViewModel(){
    /**
     * Set to true by getChargesDetails as soon as any loaded item is applicable, and never set
     * back to false here.
     */
    internal val isApplicable = AtomicBoolean(false);
    internal var fareComponentsCount :Int=0

    internal var flag: Int=0
    private val _expenses by lazy { MutableLiveData<List<FareholderContent.Expenses>>() }
    private val _expenseBreakUps by lazy { MutableLiveData<List<ChargesDetails>>() }
    private val _getFareComponents by lazy { MutableLiveData<GetFareComponents>() }
    private val _expensesWithBreakup by lazy {MutableLiveData<Map<FareholderContent.PlaceholderItem, List<ChargesDetails>>>()}
    internal val combinedExpenses = ArrayList<FareholderContent.Expenses>()
        internal val callgetChargesDetails = AtomicBoolean(true)
        internal val trackExpensesWithBreakups = AtomicBoolean(true)

        internal val flagData=MutableLiveData<Int>(0)
        val expenses: MutableLiveData<List<FareholderContent.Expenses>>
        get() {

            return _expenses
        }

    internal val expenseBreakUps: MutableLiveData<List<ChargesDetails>>
        get() {

            return _expenseBreakUps
        }

    internal val fareComponents: MutableLiveData<GetFareComponents>
        get() {

            return _getFareComponents
        }

    private val expensesWithBreakup: MutableLiveData<Map<FareholderContent.PlaceholderItem, List<ChargesDetails>>>
        get() {

            return _expensesWithBreakup
        }
    /**
     * Obtained once when the view model is created and shared by every repository call below.
     */
    private val expenseRepository: ExpenseRepository = FareholderContent.provideExpenseRepository();
    var getFareComponents =  ArrayList<GetFareComponent>()
        private set
    fun insertChargesDetails(placeholderItem: FareholderContent.PlaceholderItem) {
        viewModelScope.launch {
            expenseRepository.insertChargesDetails(placeholderItem);
        }
    }
    fun removeExpenses(){

        viewModelScope.launch {
            expenseRepository.removeExpenses();
        }

    }
    fun getChargesDetails() {
        viewModelScope.launch {

            val placeholderItems = expenseRepository.getChargesDetails();
            // Posted before the loop, so observers get the list even when no item is applicable.
            _expenses.value = placeholderItems;
            for(placeholder in placeholderItems){
                // counts at most one applicable, non-inclusive fare component
                if(!placeholder.placeholderItem.isInclusive&& placeholder.placeholderItem.isApplicable && fareComponentsCount<=0) {
                    fareComponentsCount++
                }

                // For example, an applicable non-inclusive item followed by an applicable
                // inclusive one leaves fareComponentsCount at 1 and isApplicable true.
                if(placeholder.placeholderItem.isApplicable ) {
                    isApplicable.set(true)
                }

            }

        }
    }
    fun getChargesBreakUpDetails(id:String)
    {
        viewModelScope.launch {
            val placeholderItems=expenseRepository.getChargesBreakUpDetails(id);

            // Each call replaces the previous list, so if two ids are requested close together,
            // the coroutine that finishes last decides the value.
            _expenseBreakUps.value= placeholderItems;
        }
    }
    internal fun loadExpensesWithBreakup()
    {
        viewModelScope.launch {

            _expensesWithBreakup.value=expenseRepository.loadExpensesWithBreakup();
        }
    }
    internal fun insertExpenseBreakUp(element: ChargesDetails)
    {
        viewModelScope.launch {

            expenseRepository.insertExpenseBreakUp(element);
        }
    }

    /**
     * Reading expensesWithBreakup and expenses here forces their lazy creation, so the mediator
     * watches the same instances that the load methods write to.
     */
    internal val pairMediatorLiveData: PairMediatorLiveData<Map<FareholderContent.PlaceholderItem, List<ChargesDetails>>, List<FareholderContent.Expenses>> =
        PairMediatorLiveData(expensesWithBreakup, expenses)
}
