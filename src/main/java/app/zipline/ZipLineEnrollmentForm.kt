/*
 * Builds an HTML page that posts the ZipLine enrollment form as soon as it loads, targeting an
 * iframe inside the same page. The form action is the configured enrollment URL. Its hidden inputs
 * come from a static content container, one input per key, and each value is run through template
 * resolution first.
 */
package app.zipline

import app.action.ViewUtils2
import app.data.JsonData
import com.quaridor.ccmd.data.tools.ContentStringUtils

abstract class ZipLineEnrollmentForm {
      companion object {
        fun buildHtml(): String {
            // The body onload handler submits submitForm, and the form's target names the
            // ZipLforms iframe, so the response loads inside that frame instead of replacing the
            // page.
            var enrollHtml = "\n        <!DOCTYPE html>\n        <html>\n        <body onload=\"document.forms['submitForm'].submit()\">\n\n        <div id=\"ZipLforms\" style=\"position: absolute;top:0px;width: 100%;height: 100%;border: none;padding: 5px;margin: 0 auto;overflow: hidden;-ms-overflow-x: hidden;-ms-overflow-y: hidden;\">\n        <iframe name=\"ZipLforms\" src=\"\" style=\"width: 100%;height: 100%;border: 0; padding: 0;visibility: visible;overflow: hidden;\"></iframe>\n        </div>\n        <form action=\"\n        "

            enrollHtml += getEnrollmentUrl() + "\n        \" name=\"submitForm\" id=\"submitForm\" method=\"post\" target=\"ZipLforms\" Iframe=\"enroll\" >\n        "

            enrollHtml += buildHiddenFields()

            enrollHtml += "\n\n        </form>\n\n\n        </body>\n        </html>\n        "

            return enrollHtml
        }

        private fun buildHiddenFields(): String {
            var hiddenFields = ""

            val enrollmentFields = loadEnrollmentFields()

            // Inputs appear in the order keys() yields them, and an empty container produces a
            // form with no fields.
            for (key in enrollmentFields.keys()) {
                hiddenFields += buildHiddenInput(key as String, enrollmentFields.getString(key))
            }

            return hiddenFields
        }


        private fun loadEnrollmentFields(): JsonData {
            return ViewUtils2.parsePageData("|~ StaticContent.ZiplineEnrollmentFields.Container.EnrollmentFieldsContainer ~|")
        }

        private fun getEnrollmentUrl(): String {
            return ContentStringUtils.resolveAll("|~ CurrentAppConfig.zipLineEnrollmentURL ~|", null)
        }

        private fun buildHiddenInput(name: String, value: String): String {
            val resolvedValue = ContentStringUtils.resolveAll(value, null)
            return "\n                <input type=\"hidden\" name=\"$name\" value=\"$resolvedValue\">\n                "
        }
    }
}
