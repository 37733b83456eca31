/*
 * Builds request objects for the training endpoints: a GET for one driver's training list and a
 * POST that submits training details. Both start from the shared default builder, add the header
 * map from Util and register a response class so the result is parsed into it. Neither method
 * sends anything; each returns the built request.
 */
package com.ralvimex.drive.trainingmodule.repository

import android.content.Context

import com.ralvimex.drive.services.RydeCaptainNetworkBuilder
import com.ralvimex.drive.trainingmodule.repository.model.AllTrainingListModel
import com.ralvimex.drive.utilities.Util

import `in`.redbus.networkmodule.HTTPRequestMethod
import `in`.redbus.networkmodule.RequestPOJO

import org.json.JSONObject

object TrainingApiService {

    fun getAllTrainingApiRequest(context: Context, driverId: String):
            RequestPOJO<AllTrainingListModel> {
        // driverId is joined to the path without encoding, so "42" gives a URL ending in
        // /driver/42.
        val requestBuilder = RydeCaptainNetworkBuilder.getDefaultRequestBuilder<AllTrainingListModel>(
            HTTPRequestMethod.GET,
            "https://api.fleet.example/captain/api/partner/training/trainingDetails/driver/" + driverId, context
        )
        requestBuilder.addHeaders(Util.getHeaderMap(context))
        return requestBuilder.addResponseTypeInstance(AllTrainingListModel::class.java)
            .build() as RequestPOJO<AllTrainingListModel>
    }

    fun getUpdateTrainingApiRequest(
        context: Context,
        params: HashMap<String, Any>
    ): RequestPOJO<JSONObject> {
        // Unlike the GET, this passes the params map to the builder as well.
        val request: RequestPOJO.Builder<JSONObject> = RydeCaptainNetworkBuilder.getDefaultRequestBuilder(
            HTTPRequestMethod.POST,
            ("https://api.fleet.example"
                    + "/captain/api/partner/training/add/trainingDetails"), context, params
        )
        request.addHeaders(Util.getHeaderMap(context))
        return request.addResponseTypeInstance(JSONObject::class.java)
            .build() as RequestPOJO<JSONObject>
    }


}
