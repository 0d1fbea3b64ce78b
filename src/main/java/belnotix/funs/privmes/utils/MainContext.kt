/*
 * Holds the Application instance that the utility helpers use as their context.
 */
package belnotix.funs.privmes.utils

import android.app.Application

var myapplications:Application?=null
