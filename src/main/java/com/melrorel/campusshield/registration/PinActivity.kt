/*
 * An activity with no behaviour beyond what AppCompatActivity provides.
 */
package com.melrorel.campusshield.registration

import androidx.appcompat.app.AppCompatActivity

class PinActivity : AppCompatActivity()
