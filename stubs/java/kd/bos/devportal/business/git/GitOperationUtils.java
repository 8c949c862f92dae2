// Stand-in for the host platform's git metadata helper: deploys rules from the app's local repository.
package kd.bos.devportal.business.git;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.metadata.dao.MetadataDao;

public class GitOperationUtils {
    /** After a pull: deploys the context's rules from the local repository. */
    public static void updateMetadata(GitContext ctx, AbstractTreeListPlugin plugin) {
        deploy(ctx);
        plugin.getView().showSuccessNotification("已从本地仓库更新元数据。");
    }

    /** Deploys the local repository's files of the context's rules (named by the rule id). */
    static void deploy(GitContext ctx) {
        Path local = GitOperateHandler.local(ctx);
        for (String id : ctx.getRuleIds()) {
            String[] names = local.toFile().list((dir, name) -> name.startsWith(id + "."));
            for (String name : names == null ? new String[0] : names) {
                try {
                    MetadataDao.deployMetadata(Files.readString(local.resolve(name)), null, null);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
    }
}
