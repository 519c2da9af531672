/*
 * Wraps an optional Template as "entry", plus a helper that carries identifiers over from a
 * matching template.
 */
package ru.obmerix.app.ticket.passenger.model

import com.google.gson.annotations.SerializedName

data class PersonalDataTemplateBody(@SerializedName("entry") var entry : Template?)

/**
 * Copies templateId and defaultFlag into this template only when firstName, surname and
 * docTypeName match, then returns it. With a null argument, it matches only if all three are null.
 */
fun Template.completeTemplate(template: Template?) : Template {
    if (this.firstName == template?.firstName &&
        this.surname == template?.surname &&
        this.docTypeName == template?.docTypeName) {
        this.templateId = template?.templateId
        this.defaultFlag = template?.defaultFlag
    }
    return this
}
