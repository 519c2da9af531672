package ru.obmerix.app.ticket.passenger.model

import com.google.gson.annotations.SerializedName

/**
 * Reply to addPersonalDataTemplate; templateId stays null when the key is absent.
 */
data class TemplateId(@SerializedName("templateId") var templateId: Int?)
