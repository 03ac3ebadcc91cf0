/*
 * Hosts any fragment by its class name. start puts the caller's bundle and the fragment's class
 * name into the intent. onCreate instantiates that class and places it in the content view, with
 * the intent's extras as its arguments.
 */
package com.jingling.mvvm.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class BaseReplaceFragmentActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the fragment itself, so the fragment is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, intent.getStringExtra(KEY)!!)
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }

    companion object {
        private const val KEY = "fragment_class"

        fun start(fragment: Fragment, activity: Activity, bundle: Bundle, launcher: ActivityResultLauncher<Intent>?) {
            val intent = Intent(activity, BaseReplaceFragmentActivity::class.java)
                .putExtras(bundle).putExtra(KEY, fragment.javaClass.name)
            if (launcher != null) launcher.launch(intent) else activity.startActivity(intent)
        }
    }
}
