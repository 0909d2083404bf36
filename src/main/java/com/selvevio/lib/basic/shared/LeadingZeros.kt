package com.selvevio.lib.basic.shared

/**
 * [value] padded with zeros to [length] digits: 5 and 2 give "05".
 */
fun leadingZeros(value: Int, length: Int) = value.toString().padStart(length, '0')
