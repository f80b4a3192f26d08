/**
 * Stand-in for the maker's cloud center park service, which cannot be had: answers from the table
 * cloud_park (schema.sql) of the paycenter's own database.
 */
package com.ellerix.paycenter.stubs;

import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.List;

@Service
public class LocalParkService implements ParkService {

    private static final String COLUMNS = "SELECT id, park_code, park_name, total_park FROM cloud_park ";

    private static final BeanPropertyRowMapper<Park> PARK = new BeanPropertyRowMapper<>(Park.class);

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public ObjectResponse<Park> findByParkId(Long parkId) {
        return one(jdbcTemplate.query(COLUMNS + "WHERE id = ?", PARK, parkId));
    }

    @Override
    public ObjectResponse<Park> findByParkCode(String parkCode) {
        return one(jdbcTemplate.query(COLUMNS + "WHERE park_code = ?", PARK, parkCode));
    }

    @Override
    public ObjectResponse<List<Park>> parkListByType(Integer type) {
        return ResultTools.success(jdbcTemplate.query(COLUMNS + "WHERE park_type = ? ORDER BY id", PARK, type));
    }

    @Override
    public ObjectResponse<String> selectGroupPayType(String parkCode) {
        List<String> types = jdbcTemplate.queryForList("SELECT group_pay_type FROM cloud_park WHERE park_code = ?", String.class, parkCode);
        return types.isEmpty() ? ResultTools.fail(CodeConstantsEnum.ERROR_404) : ResultTools.success(types.get(0));
    }

    private static ObjectResponse<Park> one(List<Park> parks) {
        return parks.isEmpty() ? ResultTools.fail(CodeConstantsEnum.ERROR_404) : ResultTools.success(parks.get(0));
    }
}
