/*
 * Describes one row of a sign's detail table. Companion factory methods each fill only the fields
 * that kind of row needs and set a numeric type, which the table's data source maps to a cell
 * layout. Types 0 to 4 are title, info, image, image with parent and rule. Types 5 to 8 are rule
 * options, chosen by the option's cell position.
 */
package com.miridex.roadsigns.details

class DetailRow {
    companion object {
        fun createTitle(title: String?): DetailRow {
            val detailRow = DetailRow()
            detailRow.title = title
            detailRow.type = 0
            return detailRow
        }

        fun createInfo(info: String?): DetailRow {
            val detailRow = DetailRow()
            detailRow.info = info
            detailRow.type = 1
            return detailRow
        }

        fun createImage(image: String?, hidePole: Boolean): DetailRow {
            val detailRow = DetailRow()
            detailRow.image = image
            // pole is the inverse of hidePole, so a sign that hides its pole gets no pole view.
            detailRow.pole = !hidePole
            detailRow.type = 2
            return detailRow
        }

        fun createImgPar(image: String?, parent: String?): DetailRow {
            val detailRow = DetailRow()
            detailRow.image = image
            detailRow.parentImage = parent
            detailRow.type = 3
            detailRow.pole = true
            return detailRow
        }

        fun createRule(title: String?, info: String?): DetailRow {
            val detailRow = DetailRow()
            detailRow.title = title
            detailRow.info = info
            detailRow.type = 4
            return detailRow
        }

        // The cell position selects the row type (5-8)
        fun createRuleOp(info: String?, image: String?, cell: String): DetailRow {
            val detailRow = DetailRow()
            // The option's info goes into title, not info, so the bound cell shows it in its title
            // view.
            detailRow.title = info
            detailRow.image = image
            // Any unmatched cell string, including "BottomCell" or a typo, falls through to type
            // 8.
            detailRow.type =
                when (cell) {
                    "LeftCell" -> 5
                    "RightCell" -> 6
                    "TopCell" -> 7
                    else -> 8
                }

            return detailRow
        }
    }

    var title: String? = null

    var info: String? = null

    var image: String? = null

    var pole: Boolean = false

    var parentImage: String? = null

    /**
     * Left at its default of 0, a row maps to the title layout.
     */
    var type: Int = 0
}
