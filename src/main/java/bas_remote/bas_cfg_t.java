/*
 * A plain data holder with no behaviour. Most settings are kept as text, while the channel number,
 * channel type, BACnet object type and BACnet units are ints.
 */
package bas_remote;

/**
 * One channel's configuration as the target holds it.
 */
public class bas_cfg_t {
	public int chn_num;
	public String chn_name;
	public int chn_type;
	public String temp_degrees_f;
	public String bac_instance;
	/**
	 * The tests compare this with bac.type.getEnum(), so it holds the object-type number.
	 */
	public int bac_type;
	public int bac_units;
	public String bac_cov_pct;
	public String bac_desc;
	public String scl_dev_lo;
	public String scl_dev_hi;
	public String scl_usr_lo;
	public String scl_usr_hi;
	public String reg_group_en;
	public String reg_num;
	public String reg_size;
	public String reg_endian;
	public String reg_format;
	public String inp_filter;
	public String inp_level_lo;
	public String inp_level_hi;
	public String pulse_period;
	public String temp_offset;
	public String scl_initial_val;
	public String scl_override_val;
	public String hoa_switch;
	public String scl_alm_level_lo;
	public String scl_alm_level_hi;
	public String persistent;
}
