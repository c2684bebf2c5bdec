/*
 * Builds argument-free NavDirections for the navigation action from the MKB view screen to the
 * diagnosis screen.
 */
package ab.mkb10

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class MKBViewFragmentDirections private constructor() {
  companion object {
    fun actionMKBViewFragmentToDiagnosisFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_MKBViewFragment_to_diagnosisFragment)
  }
}
