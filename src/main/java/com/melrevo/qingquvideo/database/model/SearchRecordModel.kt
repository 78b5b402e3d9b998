/*
 * One keyword from the search history, as SearchRecordDao returns it.
 */
package com.melrevo.qingquvideo.database.model

class SearchRecordModel(val keyword: String)
