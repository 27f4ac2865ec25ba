/*
 * An edit of one card form field, carrying the field's new text. Both card forms, the payment box
 * and the card activation box, send these.
 */
package model

import androidx.compose.ui.text.input.TextFieldValue

sealed class CardFieldEvent(val value: TextFieldValue)

class NumberChanged(value: TextFieldValue) : CardFieldEvent(value)
class HolderChanged(value: TextFieldValue) : CardFieldEvent(value)
class EmailChanged(value: TextFieldValue) : CardFieldEvent(value)
class ExpiryChanged(value: TextFieldValue) : CardFieldEvent(value)
class CvvChanged(value: TextFieldValue) : CardFieldEvent(value)
