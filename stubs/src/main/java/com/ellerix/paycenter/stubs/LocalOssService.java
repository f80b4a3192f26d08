/**
 * Stand-in for the maker's file service (OSS), which cannot be had: reads the file at the given path
 * under the local folder of the setting stubs.oss-dir; a missing file answers 404.
 */
package com.ellerix.paycenter.stubs;

import com.ellerix.api.OssService;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@Service
public class LocalOssService implements OssService {

    @Value("${stubs.oss-dir}")
    private String ossDir;

    @Override
    public ObjectResponse<byte[]> getOSS2Bytes(String path) {
        Path file = Paths.get(ossDir).resolve(path);
        if (!Files.isRegularFile(file)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "文件不存在: " + path);
        }
        try {
            return ResultTools.success(Files.readAllBytes(file));
        } catch (IOException e) {
            return ResultTools.fail(CodeConstantsEnum.ERROR.getCode(), e.getMessage());
        }
    }
}
