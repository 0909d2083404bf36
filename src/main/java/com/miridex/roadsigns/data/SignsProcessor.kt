/*
 * Rebuilds the stored base data from bundled JSON assets for the persisted locale. Existing data
 * is deleted first. Then categories, with their sign sections, signs, rules and options, and five
 * question papers are parsed with Gson and saved. processAllData is the entry point, and each
 * loader reads its asset through loadJSONFromAsset and returns early when that gives null. Asset
 * paths hold the language code twice, once as a folder and once as a file prefix.
 */
package com.miridex.roadsigns.data

import android.content.Context

import com.selvevio.lib.basic.json.array
import com.selvevio.lib.basic.json.int_
import com.selvevio.lib.basic.json.obj
import com.selvevio.lib.basic.json.string
import com.selvevio.lib.basic.local.LocaleManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.miridex.roadsigns.R
import com.miridex.roadsigns.models.Category
import com.miridex.roadsigns.models.Paper
import com.miridex.roadsigns.models.Question
import com.miridex.roadsigns.models.Rlm
import com.miridex.roadsigns.models.Rule
import com.miridex.roadsigns.models.RuleOption
import com.miridex.roadsigns.models.Sign
import com.miridex.roadsigns.models.SignSection
import com.miridex.roadsigns.models.save

import java.io.IOException

import org.json.JSONException

class SignsProcessor {

    companion object {
        fun processAllData(context: Context): Boolean {
            // The delete runs before the locale check, so when no locale is persisted the base
            // data is left empty and false is returned.
            Rlm.deleteBaseData()
            // Inside run, this is the persisted language string; "en", for example, gives paths
            // such as papers/en/en_p01, with .json added on load.
            LocaleManager.getPersistedData(context)?.run {
                processCategories(context, this)
                processPaper(context, "papers/" + this + "/" + this + "_training_paper")
                processPaper(context, "papers/" + this + "/" + this + "_p01")
                processPaper(context, "papers/" + this + "/" + this + "_p02")
                processPaper(context, "papers/" + this + "/" + this + "_p03")
                processPaper(context, "papers/" + this + "/" + this + "_p04")
                // True is returned once every loader has run, even if some assets were missing,
                // because each loader returns without error when its asset is absent.
                return true
            }

            return false

        }

        private fun processCategories(context: Context, lang:String) {
            // If the category asset cannot be read, nothing is saved for categories.
            val catsJson = loadJSONFromAsset(context, "signs/" + lang + "/" + lang + "_categories") ?: return
            try {
                val categories = ArrayList<Category>()
                val mainObject = Gson().fromJson(catsJson, JsonObject::class.java)
                if (mainObject != null) {
                    val array = mainObject.getAsJsonArray("categories")
                    // Category ids are 1-based positions in the JSON array, so the third entry
                    // gets id 3; these ids also seed the sign ids.
                    array.forEachIndexed { index, jsonElement ->
                        val categoryId = index + 1
                        val categoryObject = jsonElement.asJsonObject
                        val category = Category().apply {
                            this.id = categoryId
                            this.name = categoryObject.string("name")
                            this.image = categoryObject.string("image")
                            this.info = categoryObject.string("info")
                            // The JSON "parent" field is stored as the subtitle, which
                            // CategoryFragment uses to choose the row layout.
                            this.subTitle = categoryObject.string("parent")
                            this.shortName = categoryObject.string("short")
                            // Only categories with a "file" entry get sections; the file is
                            // resolved under signs/<lang>/, and its sign ids are derived from this
                            // category's id.
                            categoryObject.string("file")?.run {
                                this@apply.sections.addAll(processSignFile(context, "signs/" + lang + "/" + this, this@apply.id))
                            }
                        }
                        categories.add(category)
                    }
                }
                // All categories are saved together in one call after the loop.
                Rlm.saveAll(categories)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        private fun processSignFile(context:Context, path:String, catId: Int):ArrayList<SignSection> {
            val sections = ArrayList<SignSection>()
            // An unreadable or empty asset yields an empty section list, not an error.
            val signsJson = loadJSONFromAsset(context, path) ?: return sections
            val mainObject = Gson().fromJson(signsJson, JsonObject::class.java) ?: return sections
            // The screen width in pixels minus a 32-pixel margin is the widest a sign may be
            // before it is shrunk.
            val maxWidth = context.resources.displayMetrics.widthPixels - 32
            // Sign numbering runs across all sections of the category
            var sn = 0
            mainObject.array("sections")?.forEach { sectionElm ->
                sectionElm.obj()?.run {
                    val section = SignSection().apply {
                        this.name = string("name")
                    }
                    array("signs")?.forEach { signElm ->
                        signElm.obj()?.run {
                            // Entries that are not JSON objects are skipped without using up a
                            // sign number.
                            sn++
                            val sign = Sign().apply {
                                // The id is the category id times 1000 plus the running number, so
                                // the 5th sign of category 3 gets 3005.
                                this.id = catId * 1000 + sn
                                this.name = string("name")
                                this.image = string("image")
                                this.info = string("info")
                                this.parentSign = string("parent")
                                val hidePole = string("pole")
                                // A missing pole value or "0" hides the pole; any other string
                                // shows it.
                                this.hidePole = hidePole == null || hidePole == "0"
                                // Missing dimensions default to 260 by 260.
                                this.width = int_("width") ?: 260
                                this.height = int_("height") ?: 260
                                // Shrink signs wider than the screen, keeping the aspect ratio
                                if (this.width > maxWidth) {
                                    // On a 1080-pixel screen maxWidth is 1048, so a 1200x600 sign
                                    // becomes 1016 wide and 600*1016/1200 = 508 high; integer
                                    // division truncates the height.
                                    val newWidth = maxWidth - 32
                                    val newHeight = this.height * newWidth / this.width
                                    this.width = newWidth
                                    this.height = newHeight
                                }
                            }
                            array("rules")?.forEach { ruleElm ->
                                ruleElm.obj()?.run {
                                    val rule = Rule().apply {
                                        this.name = string("name")
                                        this.info = string("info")
                                    }
                                    array("options")?.forEach { optnElm ->
                                        optnElm.obj()?.run {
                                            val info = string("info")
                                            val cell = string("cell")
                                            // Options lacking either info or cell are dropped,
                                            // while image stays optional.
                                            if(info != null && cell != null) {
                                                val option = RuleOption().apply {
                                                    this.info = info
                                                    this.cell = cell
                                                    this.image = string("image")
                                                }
                                                rule.options.add(option)
                                            }
                                        }
                                    }
                                    // A rule is kept even when all of its options were dropped.
                                    sign.rules.add(rule)
                                }
                            }
                            // Sections, signs, rules and options keep their JSON order.
                            section.signs.add(sign)
                        }

                    }
                    sections.add(section)
                }
            }

            return sections
        }

        private fun processPaper(context: Context, path: String) {
            val paperJson = loadJSONFromAsset(context, path) ?: return
            val mainObject = Gson().fromJson(paperJson, JsonObject::class.java) ?: return
            // Without a questions array, nothing is saved for this paper.
            mainObject.array("questions")?.let {
                val questions = ArrayList<Question>()
                it.forEachIndexed { index, jsonElement ->
                    jsonElement.obj()?.run {
                        val question = Question().apply {
                            // qid is the 0-based position in the array, and entries that are not
                            // objects still count, so the numbering can have gaps.
                            this.qid = index
                            // Missing text falls back to the localized R.string.na.
                            this.question = string("text") ?: context.getString(R.string.na)
                            this.image = string("image")
                            this.imageHeight = int_("height") ?: 180
                            // The JSON answer is 1-based and is stored 0-based; a missing answer
                            // becomes 1 - 1 = 0, the first option.
                            this.answer = (int_("answer") ?: 1) - 1
                            // Four options are read by position, and any entry whose string() is
                            // null falls back to R.string.na.
                            array("options")?.run {
                                this@apply.option0 = get(0).string() ?: context.getString(R.string.na)
                                this@apply.option1 = get(1).string() ?: context.getString(R.string.na)
                                this@apply.option2 = get(2).string() ?: context.getString(R.string.na)
                                this@apply.option3 = get(3).string() ?: context.getString(R.string.na)
                            }
                        }
                        questions.add(question)
                    }
                }

                val paper = Paper().apply {
                    // Paper fields default to 0, or to R.string.na for the name, when absent.
                    this.id = mainObject.int_("id") ?: 0
                    this.type = mainObject.int_("type") ?: 0
                    this.time = mainObject.int_("time") ?: 0
                    this.name = mainObject.string("name") ?: context.getString(R.string.na)
                    this.questions.addAll(questions)
                }
                // Each paper is saved on its own through the save extension, unlike categories,
                // which are saved as a batch.
                paper.save()
            }
        }

        private fun loadJSONFromAsset(context: Context, file:String):String? {
            return try {
                // ".json" is appended here, so callers pass asset paths without an extension.
                val inputStream = context.assets.open("$file.json")

                // The buffer is sized from available() and filled by a single read.
                val size = inputStream.available()
                val buffer = ByteArray(size)

                inputStream.read(buffer)
                inputStream.close()
                String(buffer, Charsets.UTF_8)
            } catch (ex: IOException) {
                ex.printStackTrace()
                null
            }

        }
    }
}
