/*
 * Builds argument-free NavDirections for the navigation action from the favorite screen to the MKB
 * view screen.
 */
package ab.mkb10

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class FavoriteFragmentDirections private constructor() {
  companion object {
    fun actionFavoriteFragmentToMKBViewFragment3(): NavDirections = ActionOnlyNavDirections(R.id.action_favoriteFragment_to_MKBViewFragment3)
  }
}
