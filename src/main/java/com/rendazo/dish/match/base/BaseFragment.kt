/*
 * Empty base class that fragments can extend.
 */
package com.rendazo.dish.match.base

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {
}
