/*
 * Lists the VDisease rows flagged with hasChild = '1', lets the user clear every such flag from
 * the delete menu item, and navigates onward when a row is tapped. onCreate builds the database
 * helper from the hosting MainActivity. onViewCreated opens the database and loads rows into
 * mainModelList, and onDestroyView closes it again. The adapter reads mainModelList directly, so
 * clearing that list and calling notifyDataSetChanged empties the screen. A row tap looks up child
 * rows by parentID and picks the destination from whether any exist.
 */
package ab.mkb10

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class FavoriteFragment : Fragment() {
    /**
     * MKBAdapter is given this same list reference, so clear and addAll here change what the
     * adapter shows.
     */
    var mainModelList: MutableList<MKBModel> = arrayListOf()
    private lateinit var mActivity: MainActivity
    private lateinit var mView: View
    private lateinit var dbHelper: SqlLiteDbHelper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires the host activity to be MainActivity; any other host fails this cast with
        // ClassCastException.
        mActivity = context as MainActivity
        dbHelper = SqlLiteDbHelper(mActivity)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Without this, onPrepareOptionsMenu and onOptionsItemSelected below are not called for
        // this fragment.
        setHasOptionsMenu(true)
        mView = inflater.inflate(R.layout.fragment_favorite, container, false)
        return mView
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // Rebuilds the activity menu so onPrepareOptionsMenu shows only the delete item. The safe
        // calls that follow skip tinting when deleteItem or its icon is null.
        mActivity.invalidateOptionsMenu()
        mActivity.deleteItem?.icon?.setColorFilter(
                ContextCompat.getColor(mActivity, R.color.colorWhite),
                PorterDuff.Mode.SRC_ATOP
        )
    }
    override fun onDestroyView() {
        // initViews opens the database again when the view is recreated.
        dbHelper.close()
        super.onDestroyView()
    }
    private fun initViews() {
        // Must run before getData; the matching close is in onDestroyView.
        dbHelper.openDataBase()
        getDataFromDatabase("select code, name,docid, diseaseID,parentID,hasInfo,razdel from VDisease where hasChild = '1'")
    }
    /**
     * A null result shows the empty message. A non-null but empty list leaves the screen
     * unchanged. Otherwise the list is refilled and a new layout manager and adapter are attached
     * on each call.
     */
    fun getDataFromDatabase(sqlRequest: String) {
       var modelList = dbHelper.getData(sqlRequest)
        if(modelList != null) {
            if (modelList.size > 0) {
                val message = view?.findViewById(R.id.txtNoCodes) as TextView
                message.visibility = View.GONE
                // The old adapter is notified after the clear and before the refill, so it never
                // binds a position from the previous contents.
                mainModelList.clear()
                view!!.findViewById<RecyclerView>(R.id.recycleFavorite).adapter?.notifyDataSetChanged()
                mainModelList.addAll(modelList)
                view!!.findViewById<RecyclerView>(R.id.recycleFavorite).layoutManager =
                        LinearLayoutManager(mActivity)
                view!!.findViewById<RecyclerView>(R.id.recycleFavorite).adapter =
                        MKBAdapter(mainModelList)
            }
        }
        else{
            val message = view?.findViewById(R.id.txtNoCodes) as TextView
            message.visibility = View.VISIBLE

        }
    }
    /**
     * On this screen only the delete action is offered; favorite and share stay hidden.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.action_favorite).isVisible = false
        menu.findItem(R.id.action_delete).isVisible = true
        menu.findItem(R.id.action_share).isVisible = false
        super.onPrepareOptionsMenu(menu)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Opens a confirmation dialog that cannot be dismissed by tapping outside it; only the
        // positive button changes data.
        if (item.itemId == R.id.action_delete) {
            val builder = androidx.appcompat.app.AlertDialog.Builder(mActivity)
            builder.setTitle("Внимание")
            builder.setCancelable(false)
            builder.setMessage("Вы действительно хотите очистить список?")
            // The positive button sets hasChild to 0 on every VDisease row through a new helper
            // instance, not dbHelper, then empties the list and shows the empty message.
            builder.setPositiveButton(
                    "Да"
            ) { dialog, which ->
                SqlLiteDbHelper(mActivity).updateData(
                        "update VDisease set hasChild = 0"
                )
                mainModelList.clear()
                view!!.findViewById<RecyclerView>(R.id.recycleFavorite).adapter?.notifyDataSetChanged()
                val message = view?.findViewById(R.id.txtNoCodes) as TextView
                message.visibility = View.VISIBLE
            }
            builder.setNegativeButton(
                    "Отмена"
            ) { dialog, which -> }
            builder.show()
        }
        // The super result is returned even for delete, so this handler does not report the item
        // as consumed.
        return super.onOptionsItemSelected(item)
    }
    inner class MKBAdapter(private val mCodes: List<MKBModel>) :
            RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return ViewHolder(inflater, parent)
        }
        override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
            holder.txtName.text = mCodes[position].name
            holder.txtCode.text = mCodes[position].code
            // Rows alternate in colour: even positions are white and odd ones use colorFafafa, so
            // position 3 gets colorFafafa.
            if (position % 2 == 0) {
                holder.itemView.setBackgroundColor(Color.WHITE)
            } else {
                holder.itemView.setBackgroundColor(
                        ContextCompat.getColor(
                                mActivity,
                                R.color.colorFafafa
                        )
                )
            }
            // The listener captures the position from bind time, which is why the lint warning on
            // the position parameter is suppressed.
            holder.itemView.setOnClickListener {
                // diseaseID is appended to the SQL text, and rows whose parentID equals it count
                // as children.
                val modelList = dbHelper.getData("select code, name,docid, diseaseID,parentID,hasInfo,razdel from VDisease where parentID = " +
                        mCodes[position].diseaseID.toString())
                // If children exist, the tap opens the MKB view with isMain false. Otherwise it
                // opens diagnosisFragment and also passes razdel.
                if (modelList != null && modelList.size > 0) {
                    val args = bundleOf("diseaseID" to mCodes[position].diseaseID, "code" to mCodes[position].code, "ID" to mCodes[position].hasInfo,"isMain" to false)
                    holder.itemView.findNavController()
                            .navigate(R.id.action_favoriteFragment_to_MKBViewFragment3,args)
                }
                else {
                    val args = bundleOf("diseaseID" to mCodes[position].diseaseID, "code" to mCodes[position].code, "ID" to mCodes[position].hasInfo, "razdel" to mCodes[position].razdel)
                    holder.itemView.findNavController()
                            .navigate(R.id.diagnosisFragment,args)
                }
            }
        }
        override fun getItemCount(): Int {
            return mCodes.size
        }
    }

    /**
     * Each holder inflates item_mkb once and keeps its name and code views, so binding does no
     * lookups.
     */
    inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_mkb, parent, false)) {

        internal val txtName: TextView

        internal val txtCode: TextView

        init {

            txtName = itemView.findViewById(R.id.txtName)
            txtCode = itemView.findViewById(R.id.txtCode)
        }



    }


}
