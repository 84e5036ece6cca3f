/*
 * Collects a written description of the illness and up to nine pictures, then passes them, with
 * the order extras it received, to DiseasePhoneActivity. The pictures live in selectList. The grid
 * adapter shows that list, the add-picture callback hands it to the picker, onActivityResult
 * refills it, and the next button sends it onward in the outgoing bundle. The next screen is
 * started for a result, and a result code of 200 coming back makes this screen return 200 to its
 * own caller and finish. initView has to run before any result arrives, because onActivityResult
 * dereferences the adapter that it builds.
 */
package com.calnofen.patient.ui.find

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.utils.ToastUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.util.picture.FullyGridLayoutManager
import com.calnofen.patient.util.picture.GridImageAdapter
import com.calnofen.patient.util.picture.intentCamera
import com.calnofen.patient.util.picture.multiPicture
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia

//疾病描述
class DiseaseDescribeActivity : BaseModelActivity() {

    /**
     * Set in initWidget; the non-null assertions in initWidget and onActivityResult rely on that
     * having already happened.
     */
    private var adapter: GridImageAdapter? = null
    /**
     * The one list of picked images: the grid shows it, the picker and the preview receive it, and
     * the next button sends it under the img list key.
     */
    private val selectList = ArrayList<LocalMedia>()

    override fun initView() {
        super.initView()

        StatusBarUtil.setFakeBar(this, findViewById(R.id.disease_describe_bar))

        // Clicks on these views come back to this activity, which dispatches them by view id in
        // onMultiClick.
        findViewById<View>(R.id.disease_describe_next_btn).setOnClickListener(this)
        findViewById<View>(R.id.img_recycler).setOnClickListener(this)
        initWidget()

        (findViewById<View>(R.id.content_edit) as AppCompatEditText).hint = "请详细描述您的病情症状，如发病诱因，症状，病情加重或缓解情况，家族史，过敏史等。"


        (findViewById<View>(R.id.content_edit) as AppCompatEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Only the counter label changes, so 37 typed characters show 37/200; this
                // listener does not shorten the text itself.
                findViewById<AppCompatTextView>(R.id.limit_txt).text = "${s.length}/200"
            }

        })
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when(v.id) {
            R.id.disease_describe_next_btn -> {
                // TextUtils.isEmpty rejects only a zero-length string, so text made only of spaces
                // passes; the toast repeats the hint text.
                if (TextUtils.isEmpty((findViewById<View>(R.id.content_edit) as AppCompatEditText).text.toString())) {
                    ToastUtil.showShort("请详细描述您的病情症状，如发病诱因，症状，病情加重或缓解情况，家族史，过敏史等。")
                }else {
                    var bundle = Bundle()
                    // Copies the order fields from earlier screens key by key, and a key that is
                    // absent is copied as null; with no incoming extras at all, only the content
                    // and the pictures are sent.
                    intent.extras?.let {
                        bundle.putString("key order team type id", it.getString("key order team type id"))//团队
                        bundle.putString("key order target name", it.getString("key order target name"))
                        bundle.putString("key order team id", it.getString("key order team id"))
                        bundle.putString("key order type id", it.getString("key order type id"))
                        bundle.putString("key order intention time", it.getString("key order intention time"))
                        bundle.putSerializable("key order question list", it.getSerializable("key order question list"))

                        bundle.putString("key order price", it.getString("key order price"))
                        bundle.putString("key order name", it.getString("key order name"))
                        bundle.putString("key order type", it.getString("key order type"))
                        bundle.putString("key order doctor id", it.getString("key order doctor id"))
                        bundle.putString("key rescue card member id", it.getString("key rescue card member id"))
                    }


                    bundle.putString("key order content", (findViewById<View>(R.id.content_edit) as AppCompatEditText).text.toString())
                    // Sends the selection exactly as it stands at the moment of the click.
                    bundle.putSerializable("key order img list", selectList)


                    var intent = Intent(this@DiseaseDescribeActivity, DiseasePhoneActivity::class.java)
                    intent.putExtras(bundle)
                    // Request code 1 is not checked when the screen returns; onActivityResult
                    // reacts only to result code 200.
                    startActivityForResult(intent, 1)
                }
            }
            R.id.add_pic -> {

                intentCamera(this)
            }
            else -> {

            }
        }
    }

    private val onAddPicClickListener = object : GridImageAdapter.onAddPicClickListener{
        override fun onAddPicClick() {
            // Opens the multi-picture picker with the current selection and the same limit of 9
            // that the grid uses; the picked items are read back in onActivityResult under
            // PictureConfig.CHOOSE_REQUEST.
            multiPicture(this@DiseaseDescribeActivity, 9, selectList)
        }
    }

    private fun initWidget() {
        // Three columns, laid out vertically; setSelectMax(9) below caps the grid at nine images.
        val manager = FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.img_recycler).layoutManager = manager
        adapter = GridImageAdapter(this, onAddPicClickListener)
        adapter!!.setList(selectList)
        adapter!!.setSelectMax(9)
        findViewById<RecyclerView>(R.id.img_recycler).adapter = adapter
        adapter!!.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, v: View?) {
                // Skips the preview when nothing is picked, because any position would then be out
                // of range.
                if (selectList.isNotEmpty()) {
                    PictureSelector.create(this@DiseaseDescribeActivity)
                        .externalPicturePreview(position, selectList,0)
                }
            }

        })
    }

    @Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // Clearing before addAll leaves the list holding exactly the picker result: a
                    // result of three items leaves three entries, whatever was there before. The
                    // adapter is then given the list again and redrawn.
                    selectList.clear()
                    selectList.addAll(PictureSelector.obtainMultipleResult(data))
                    adapter!!.setList(selectList)
                    adapter!!.notifyDataSetChanged()
                }
                else -> {
                }
            }
            else -> {
            }
        }

        // Same as resultCode == 200, checked for any request code and apart from the picker
        // branch. When a later screen returns 200, this screen passes 200 to its caller and
        // closes, so the chain of screens closes one step at a time.
        when (200) {
            resultCode -> {
                setResult(200)
                finish()
            }
        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_disease_info
    }
}
