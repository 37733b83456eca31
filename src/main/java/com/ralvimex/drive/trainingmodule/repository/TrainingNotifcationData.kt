/*
 * Holds one process-wide training module, which stays null until code assigns it.
 */
package com.ralvimex.drive.trainingmodule.repository

import com.ralvimex.drive.trainingmodule.repository.model.AllTrainingListModel

object TrainingNotifcationData {
    var trainingModuleResponse: AllTrainingListModel.TrainingModuleResponse? = null
}
