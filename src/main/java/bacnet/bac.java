package bacnet;

/**
 * The BACnet object types and engineering units that the virtual channels use, with the unit
 * groups that the unit combo boxes show.
 */
public class bac {

	/**
	 * Object types; getEnum() is the standard object-type number, which is also the ordinal.
	 */
	public enum type {
		ANALOG_INPUT,
		ANALOG_OUTPUT,
		ANALOG_VALUE,
		BINARY_INPUT,
		BINARY_OUTPUT;

		public int getEnum() {
			return ordinal();
		}
	}

	/**
	 * Engineering units of ASHRAE 135 (values 0 to 189); getEnum() is the standard value. Listed
	 * group by group, so that each group is one run of consecutive constants.
	 */
	public enum unit {
		//	Acceleration
		METERS_PER_SECOND_PER_SECOND(166),
		//	Area
		SQUARE_METERS(0),
		SQUARE_CENTIMETERS(116),
		SQUARE_FEET(1),
		SQUARE_INCHES(115),
		//	Currency
		CURRENCY1(105),
		CURRENCY2(106),
		CURRENCY3(107),
		CURRENCY4(108),
		CURRENCY5(109),
		CURRENCY6(110),
		CURRENCY7(111),
		CURRENCY8(112),
		CURRENCY9(113),
		CURRENCY10(114),
		//	Electrical
		MILLIAMPERES(2),
		AMPERES(3),
		AMPERES_PER_METER(167),
		AMPERES_PER_SQUARE_METER(168),
		AMPERE_SQUARE_METERS(169),
		FARADS(170),
		HENRYS(171),
		OHMS(4),
		OHM_METERS(172),
		MILLIOHMS(145),
		KILOHMS(122),
		MEGOHMS(123),
		SIEMENS(173),
		SIEMENS_PER_METER(174),
		TESLAS(175),
		VOLTS(5),
		MILLIVOLTS(124),
		KILOVOLTS(6),
		MEGAVOLTS(7),
		VOLT_AMPERES(8),
		KILOVOLT_AMPERES(9),
		MEGAVOLT_AMPERES(10),
		VOLT_AMPERES_REACTIVE(11),
		KILOVOLT_AMPERES_REACTIVE(12),
		MEGAVOLT_AMPERES_REACTIVE(13),
		VOLTS_PER_DEGREE_KELVIN(176),
		VOLTS_PER_METER(177),
		DEGREES_PHASE(14),
		POWER_FACTOR(15),
		WEBERS(178),
		//	Energy
		JOULES(16),
		KILOJOULES(17),
		KILOJOULES_PER_KILOGRAM(125),
		MEGAJOULES(126),
		WATT_HOURS(18),
		KILOWATT_HOURS(19),
		MEGAWATT_HOURS(146),
		BTUS(20),
		KILO_BTUS(147),
		MEGA_BTUS(148),
		THERMS(21),
		TON_HOURS(22),
		//	Enthalpy
		JOULES_PER_KILOGRAM_DRY_AIR(23),
		KILOJOULES_PER_KILOGRAM_DRY_AIR(149),
		MEGAJOULES_PER_KILOGRAM_DRY_AIR(150),
		BTUS_PER_POUND_DRY_AIR(24),
		BTUS_PER_POUND(117),
		//	Entropy
		JOULES_PER_DEGREE_KELVIN(127),
		KILOJOULES_PER_DEGREE_KELVIN(151),
		MEGAJOULES_PER_DEGREE_KELVIN(152),
		JOULES_PER_KILOGRAM_DEGREE_KELVIN(128),
		//	Force
		NEWTON(153),
		//	Frequency
		CYCLES_PER_HOUR(25),
		CYCLES_PER_MINUTE(26),
		HERTZ(27),
		KILOHERTZ(129),
		MEGAHERTZ(130),
		PER_HOUR(131),
		//	Humidity
		GRAMS_OF_WATER_PER_KILOGRAM_DRY_AIR(28),
		PERCENT_RELATIVE_HUMIDITY(29),
		//	Length
		MILLIMETERS(30),
		CENTIMETERS(118),
		METERS(31),
		INCHES(32),
		FEET(33),
		//	Light
		CANDELAS(179),
		CANDELAS_PER_SQUARE_METER(180),
		WATTS_PER_SQUARE_FOOT(34),
		WATTS_PER_SQUARE_METER(35),
		LUMENS(36),
		LUXES(37),
		FOOT_CANDLES(38),
		//	Mass
		KILOGRAMS(39),
		POUNDS_MASS(40),
		TONS(41),
		//	Mass Flow
		GRAMS_PER_SECOND(154),
		GRAMS_PER_MINUTE(155),
		KILOGRAMS_PER_SECOND(42),
		KILOGRAMS_PER_MINUTE(43),
		KILOGRAMS_PER_HOUR(44),
		POUNDS_MASS_PER_SECOND(119),
		POUNDS_MASS_PER_MINUTE(45),
		POUNDS_MASS_PER_HOUR(46),
		TONS_PER_HOUR(156),
		//	Power
		MILLIWATTS(132),
		WATTS(47),
		KILOWATTS(48),
		MEGAWATTS(49),
		BTUS_PER_HOUR(50),
		KILO_BTUS_PER_HOUR(157),
		HORSEPOWER(51),
		TONS_REFRIGERATION(52),
		//	Pressure
		PASCALS(53),
		HECTOPASCALS(133),
		KILOPASCALS(54),
		MILLIBARS(134),
		BARS(55),
		POUNDS_FORCE_PER_SQUARE_INCH(56),
		CENTIMETERS_OF_WATER(57),
		INCHES_OF_WATER(58),
		MILLIMETERS_OF_MERCURY(59),
		CENTIMETERS_OF_MERCURY(60),
		INCHES_OF_MERCURY(61),
		//	Temperature
		DEGREES_CELSIUS(62),
		DEGREES_KELVIN(63),
		DEGREES_KELVIN_PER_HOUR(181),
		DEGREES_KELVIN_PER_MINUTE(182),
		DEGREES_FAHRENHEIT(64),
		DEGREE_DAYS_CELSIUS(65),
		DEGREE_DAYS_FAHRENHEIT(66),
		DELTA_DEGREES_FAHRENHEIT(120),
		DELTA_DEGREES_KELVIN(121),
		//	Time
		YEARS(67),
		MONTHS(68),
		WEEKS(69),
		DAYS(70),
		HOURS(71),
		MINUTES(72),
		SECONDS(73),
		HUNDREDTHS_SECONDS(158),
		MILLISECONDS(159),
		//	Torque
		NEWTON_METERS(160),
		//	Velocity
		MILLIMETERS_PER_SECOND(161),
		MILLIMETERS_PER_MINUTE(162),
		METERS_PER_SECOND(74),
		METERS_PER_MINUTE(163),
		METERS_PER_HOUR(164),
		KILOMETERS_PER_HOUR(75),
		FEET_PER_SECOND(76),
		FEET_PER_MINUTE(77),
		MILES_PER_HOUR(78),
		//	Volume
		CUBIC_FEET(79),
		CUBIC_METERS(80),
		IMPERIAL_GALLONS(81),
		LITERS(82),
		US_GALLONS(83),
		//	Volumetric Flow
		CUBIC_FEET_PER_SECOND(142),
		CUBIC_FEET_PER_MINUTE(84),
		CUBIC_METERS_PER_SECOND(85),
		CUBIC_METERS_PER_MINUTE(165),
		CUBIC_METERS_PER_HOUR(135),
		IMPERIAL_GALLONS_PER_MINUTE(86),
		LITERS_PER_SECOND(87),
		LITERS_PER_MINUTE(88),
		LITERS_PER_HOUR(136),
		US_GALLONS_PER_MINUTE(89),
		//	Other
		DEGREES_ANGULAR(90),
		DEGREES_CELSIUS_PER_HOUR(91),
		DEGREES_CELSIUS_PER_MINUTE(92),
		DEGREES_FAHRENHEIT_PER_HOUR(93),
		DEGREES_FAHRENHEIT_PER_MINUTE(94),
		JOULE_SECONDS(183),
		KILOGRAMS_PER_CUBIC_METER(186),
		KW_HOURS_PER_SQUARE_METER(137),
		KW_HOURS_PER_SQUARE_FOOT(138),
		MEGAJOULES_PER_SQUARE_METER(139),
		MEGAJOULES_PER_SQUARE_FOOT(140),
		NO_UNITS(95),
		NEWTON_SECONDS(187),
		NEWTONS_PER_METER(188),
		PARTS_PER_MILLION(96),
		PARTS_PER_BILLION(97),
		PERCENT(98),
		PERCENT_OBSCURATION_PER_FOOT(143),
		PERCENT_OBSCURATION_PER_METER(144),
		PERCENT_PER_SECOND(99),
		PER_MINUTE(100),
		PER_SECOND(101),
		PSI_PER_DEGREE_FAHRENHEIT(102),
		RADIANS(103),
		RADIANS_PER_SECOND(184),
		REVOLUTIONS_PER_MINUTE(104),
		SQUARE_METERS_PER_NEWTON(185),
		WATTS_PER_METER_PER_DEGREE_KELVIN(189),
		WATTS_PER_SQUARE_METER_DEGREE_KELVIN(141);

		private final int value;

		unit(final int value) {
			this.value = value;
		}

		public int getEnum() {
			return value;
		}
	}

	/**
	 * Unit groups, each the run of units from its first to its last unit.
	 */
	public enum group {
		ACCELERATION(unit.METERS_PER_SECOND_PER_SECOND, unit.METERS_PER_SECOND_PER_SECOND),
		AREA(unit.SQUARE_METERS, unit.SQUARE_INCHES),
		CURRENCY(unit.CURRENCY1, unit.CURRENCY10),
		ELECTRICAL(unit.MILLIAMPERES, unit.WEBERS),
		ENERGY(unit.JOULES, unit.TON_HOURS),
		ENTHALPY(unit.JOULES_PER_KILOGRAM_DRY_AIR, unit.BTUS_PER_POUND),
		ENTROPY(unit.JOULES_PER_DEGREE_KELVIN, unit.JOULES_PER_KILOGRAM_DEGREE_KELVIN),
		FORCE(unit.NEWTON, unit.NEWTON),
		FREQUENCY(unit.CYCLES_PER_HOUR, unit.PER_HOUR),
		HUMIDITY(unit.GRAMS_OF_WATER_PER_KILOGRAM_DRY_AIR, unit.PERCENT_RELATIVE_HUMIDITY),
		LENGTH(unit.MILLIMETERS, unit.FEET),
		LIGHT(unit.CANDELAS, unit.FOOT_CANDLES),
		MASS(unit.KILOGRAMS, unit.TONS),
		MASS_FLOW(unit.GRAMS_PER_SECOND, unit.TONS_PER_HOUR),
		POWER(unit.MILLIWATTS, unit.TONS_REFRIGERATION),
		PRESSURE(unit.PASCALS, unit.INCHES_OF_MERCURY),
		TEMPERATURE(unit.DEGREES_CELSIUS, unit.DELTA_DEGREES_KELVIN),
		TIME(unit.YEARS, unit.MILLISECONDS),
		TORQUE(unit.NEWTON_METERS, unit.NEWTON_METERS),
		VELOCITY(unit.MILLIMETERS_PER_SECOND, unit.MILES_PER_HOUR),
		VOLUME(unit.CUBIC_FEET, unit.US_GALLONS),
		VOLUMETRIC_FLOW(unit.CUBIC_FEET_PER_SECOND, unit.US_GALLONS_PER_MINUTE),
		OTHER(unit.DEGREES_ANGULAR, unit.WATTS_PER_SQUARE_METER_DEGREE_KELVIN);

		private final unit first;
		private final unit last;

		group(final unit first, final unit last) {
			this.first = first;
			this.last = last;
		}

		//	Ordinal of the group's first unit
		public int getIndex() {
			return first.ordinal();
		}

		//	Number of units in the group
		public int getQty() {
			return last.ordinal() - first.ordinal() + 1;
		}
	}

	/**
	 * A unit as its standard value (units) and as its place in the combo boxes: the group's index
	 * and the unit's index within that group.
	 */
	public static class cbx_idx_t {
		public int units;
		public int grp_idx;
		public int unit_idx;
	}

	//	Sets grp_idx and unit_idx from units; a value that no unit has gives NO_UNITS's place
	public static void UnitsToCbx(final cbx_idx_t cbx) {
		unit u = unit.NO_UNITS;

		for (final unit x : unit.values()) {
			if (x.getEnum() == cbx.units) {
				u = x;
				break;
			}
		}
		for (final group g : group.values()) {
			if (u.ordinal() < g.getIndex() + g.getQty()) {
				cbx.grp_idx = g.ordinal();
				cbx.unit_idx = u.ordinal() - g.getIndex();
				return;
			}
		}
	}

	//	Sets units from grp_idx and unit_idx
	public static void CbxToUnits(final cbx_idx_t cbx) {
		final group g = group.values()[cbx.grp_idx];

		cbx.units = unit.values()[g.getIndex() + cbx.unit_idx].getEnum();
	}
}
